package com.allavan.ordering.data.models

/** 提交请求：门店 id 与会话 id */
data class SubmitRequest(
    val store_id: Int,
    val session_id: Int
)
