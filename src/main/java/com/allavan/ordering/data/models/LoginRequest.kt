package com.allavan.ordering.data.models

/**
 * Phone and password, both required; AuthInterceptor sends the cached pair to log in again.
 */
data class LoginRequest(
    val phone: String,
    val password: String,
)
