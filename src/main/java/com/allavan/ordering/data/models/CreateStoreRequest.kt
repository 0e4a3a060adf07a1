/*
 * Carries a store name plus a district that defaults to an empty string when not given.
 */
package com.allavan.ordering.data.models

data class CreateStoreRequest(
    val name: String,
    val district: String = ""
)
