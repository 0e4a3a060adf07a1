/*
 * Adapts a per-item key function to an index-based one by passing items[index] to key.
 */
package com.allavan.ordering.ui.order

import com.allavan.ordering.data.models.SessionItem

internal class OrderScreenItemKey(private val key: (Any) -> Any, private val items: List<SessionItem>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
