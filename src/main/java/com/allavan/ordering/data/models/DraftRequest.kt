/*
 * Ties a list of DraftItem entries to one store id and one session id.
 */
package com.allavan.ordering.data.models

data class DraftRequest(
    val store_id: Int,
    val session_id: Int,
    val items: List<DraftItem>
)
