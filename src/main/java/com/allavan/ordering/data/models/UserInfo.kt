package com.allavan.ordering.data.models

/** 用户信息 */
data class UserInfo(
    val id: Int,
    val phone: String? = null,
    val nickname: String? = null
)
