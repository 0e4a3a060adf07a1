package com.allavan.ordering.data.models

/** 门店信息（含 enabled 字段） */
data class StoreStateInfo(
    val id: Int,
    val name: String,
    val status: Int = 0,
    val enabled: Boolean = false
)
