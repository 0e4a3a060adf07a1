/*
 * Describes one ordered product: name, unit, optional category name and quantity.
 */
package com.allavan.ordering.data.models

data class OrderItem(
    val product_id: Int,
    val name: String,
    val unit: String,
    val big_category_name: String? = null,
    val quantity: Int,
)
