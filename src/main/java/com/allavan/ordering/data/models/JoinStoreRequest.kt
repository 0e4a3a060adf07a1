/*
 * Holds an invite code plus an optional name, which defaults to null.
 */
package com.allavan.ordering.data.models

data class JoinStoreRequest(
    val invite_code: String,
    val name: String? = null
)
