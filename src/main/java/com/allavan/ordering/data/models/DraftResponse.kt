/*
 * Holds an optional ok flag and an optional order id, both null unless set.
 */
package com.allavan.ordering.data.models

data class DraftResponse(
    val ok: Boolean? = null,
    val order_id: Int? = null
)
