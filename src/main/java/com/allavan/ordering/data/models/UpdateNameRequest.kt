/*
 * Request body pairing a new name with the target store id.
 */
package com.allavan.ordering.data.models

data class UpdateNameRequest(
    val name: String,
    val store_id: Int
)
