/*
 * Holds a list of HistoryRow entries and a has_more flag that defaults to false.
 */
package com.allavan.ordering.data.models

data class HistoryResponse(
    val list: List<HistoryRow>,
    val has_more: Boolean = false
)
