/*
 * Groups session, items, order, role and store state; every field is nullable and defaults to
 * null, so each reader must handle any of them missing.
 */
package com.allavan.ordering.data.models

data class CurrentSessionResponse(
    val session: SessionInfo? = null,
    val items: List<SessionItem>? = null,
    val order: OrderBrief? = null,
    val my_role: String? = null,
    val store: StoreStateInfo? = null
)
