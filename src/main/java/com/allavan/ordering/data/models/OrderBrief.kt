/*
 * Holds an order id and status, with an optional submitted_at string.
 */
package com.allavan.ordering.data.models

data class OrderBrief(
    val id: Int,
    val status: String,
    val submitted_at: String? = null
)
