/*
 * Returns null as every row's content type, though reading items[index] first throws for an
 * out-of-range index.
 */
package com.allavan.ordering.ui.order

import com.allavan.ordering.data.models.SessionItem

private class SortListContentType(
    private val items: List<SessionItem>,
) : (Int) -> Any? {
    override operator fun invoke(
        index: Int,
    ): Any? = run { items[index]
    null }
}
