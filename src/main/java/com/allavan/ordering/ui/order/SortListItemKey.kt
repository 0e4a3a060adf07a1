/*
 * Builds a lazy-list key function that passes each index and the item at that index to key.
 */
package com.allavan.ordering.ui.order

import com.allavan.ordering.data.models.SessionItem

private class SortListItemKey(
    private val key: (Int, SessionItem) -> Any,
    private val items: List<SessionItem>,
) : (Int) -> Any {
    override operator fun invoke(
        index: Int,
    ): Any = key(index, items[index])
}
