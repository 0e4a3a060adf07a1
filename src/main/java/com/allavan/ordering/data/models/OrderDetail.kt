/*
 * Holds an order's header: session and store ids, status, plus optional timestamps and session
 * details.
 */
package com.allavan.ordering.data.models

data class OrderDetail(
    val id: Int,
    val session_id: Int,
    val store_id: Int,
    val status: String,
    val submitted_at: String? = null,
    val created_at: String? = null,
    val session_title: String? = null,
    val session_status: String? = null,
)
