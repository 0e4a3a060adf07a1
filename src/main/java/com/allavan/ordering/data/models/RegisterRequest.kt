/*
 * Carries a phone number and password for registration; nickname defaults to null.
 */
package com.allavan.ordering.data.models

data class RegisterRequest(
    val phone: String,
    val password: String,
    val nickname: String? = null,
)
