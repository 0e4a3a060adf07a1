/*
 * Wraps a single nullable ok flag, which is null when not given.
 */
package com.allavan.ordering.data.models

data class OkResponse(
    val ok: Boolean? = null
)
