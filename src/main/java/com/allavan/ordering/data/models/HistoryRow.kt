package com.allavan.ordering.data.models

// ---- History ----
data class HistoryRow(
    val session_id: Int,
    val title: String,
    val status: String,
    val created_at: String? = null,
    val closed_at: String? = null,
    val order_id: Int? = null,
    val order_status: String? = null,
    val submitted_at: String? = null,
    val item_count: Int? = null
)
