/*
 * Pairs a numeric store id with its name; neither field is nullable.
 */
package com.allavan.ordering.data.models

data class CreateStoreResponse(
    val id: Int,
    val name: String
)
