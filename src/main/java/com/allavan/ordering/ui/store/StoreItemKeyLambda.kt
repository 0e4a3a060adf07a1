/*
 * Maps a list index to an item key by applying key to items at that index.
 */
package com.allavan.ordering.ui.store

import com.allavan.ordering.data.models.StoreBrief


class StoreItemKeyLambda(
    private val key: (StoreBrief) -> Any,
    private val items: List<StoreBrief>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
