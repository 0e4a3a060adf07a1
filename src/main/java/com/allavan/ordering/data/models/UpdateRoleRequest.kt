/*
 * Request body pairing a role string with the target store id.
 */
package com.allavan.ordering.data.models

data class UpdateRoleRequest(
    val role: String,
    val store_id: Int
)
