/*
 * Pairs one order's header with the list of its ordered items.
 */
package com.allavan.ordering.data.models

data class OrderDetailResponse(
    val order: OrderDetail,
    val items: List<OrderItem>,
)
