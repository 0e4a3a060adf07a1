/*
 * Store details; every field except id and name defaults to null when absent.
 */
package com.allavan.ordering.data.models

data class StoreInfo(
    val id: Int,
    val name: String,
    val district: String? = null,
    val invite_code: String? = null,
    val created_at: String? = null,
    val my_role: String? = null,     // 当前用户在此门店的角色
    val my_name: String? = null      // 当前用户在此门店的姓名
)
