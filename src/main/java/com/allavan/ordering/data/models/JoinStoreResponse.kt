/*
 * Holds an id and name; already is nullable and defaults to null.
 */
package com.allavan.ordering.data.models

data class JoinStoreResponse(
    val id: Int,
    val name: String,
    val already: Boolean? = null
)
