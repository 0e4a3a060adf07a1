package com.allavan.ordering.data.models

/** 通用请求：只传 store_id */
data class StoreIdRequest(
    val store_id: Int
)
