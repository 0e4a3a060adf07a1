/*
 * Pairs a product id with a quantity; no range check is made on either number here.
 */
package com.allavan.ordering.data.models

data class DraftItem(
    val product_id: Int,
    val quantity: Int
)
