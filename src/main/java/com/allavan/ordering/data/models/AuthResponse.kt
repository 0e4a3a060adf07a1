/*
 * Bundles a token string with a UserInfo and an optional StoreBrief list that defaults to null.
 */
package com.allavan.ordering.data.models

data class AuthResponse(
    val token: String,
    val user: UserInfo,
    val stores: List<StoreBrief>? = null
)
