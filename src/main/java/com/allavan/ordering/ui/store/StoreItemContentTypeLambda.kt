/*
 * Adapts a per-store content-type function to a list index by reading items at that index.
 */
package com.allavan.ordering.ui.store

import com.allavan.ordering.data.models.StoreBrief


class StoreItemContentTypeLambda(
    private val contentType: (StoreBrief) -> Any,
    private val items: List<StoreBrief>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
