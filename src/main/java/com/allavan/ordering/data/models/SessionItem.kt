/*
 * Lists a session product's name and unit; sort values, category fields and quantity default to
 * null.
 */
package com.allavan.ordering.data.models

data class SessionItem(
    val product_id: Int,
    val default_sort: Int? = null,
    val name: String,
    val unit: String,
    val big_category_id: Int? = null,
    val big_category_name: String? = null,
    val my_sort: Int? = null,
    val quantity: Int? = null,
)
