/*
 * Compact store record; only id and name are required, and the other fields default to null.
 */
package com.allavan.ordering.data.models

data class StoreBrief(
    val id: Int,
    val name: String,
    val district: String? = null,
    val invite_code: String? = null,
    val role: String? = null,        // 当前用户在此门店的角色
    val member_name: String? = null  // 当前用户在此门店的姓名
)
