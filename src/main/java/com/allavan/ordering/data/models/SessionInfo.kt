/*
 * Describes a session by id, title and status, with an optional deadline.
 */
package com.allavan.ordering.data.models

data class SessionInfo(
    val id: Int,
    val title: String,
    val status: String,
    val deadline: String? = null,
)
