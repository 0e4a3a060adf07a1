/*
 * Holds id, user_id and role; name, nickname and created_at default to null.
 */
package com.allavan.ordering.data.models

data class Member(
    val id: Int,
    val user_id: Int,
    val role: String,
    val name: String? = null,
    val nickname: String? = null,
    val created_at: String? = null
)
