/*
 * Pairs a UserInfo with an optional StoreBrief list, which defaults to null.
 */
package com.allavan.ordering.data.models

data class MeResponse(
    val user: UserInfo,
    val stores: List<StoreBrief>? = null
)
