/*
 * Carries one password string, with no other field and no check on its value.
 */
package com.allavan.ordering.data.models

data class ChangePasswordRequest(
    val password: String
)
