/*
 * Pairs a store id with a list of integer sort values.
 */
package com.allavan.ordering.data.models

data class SortsRequest(
    val store_id: Int,
    val sorts: List<Int>,
)
