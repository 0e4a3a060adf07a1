/*
 * Carries one optional message string, which is null when none is given.
 */
package com.allavan.ordering.data.models

data class ErrorResponse(
    val message: String? = null
)
