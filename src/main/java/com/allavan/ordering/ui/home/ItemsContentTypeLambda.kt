/*
 * Turns a per-row content-type function into an index-based one by looking up items[index].
 */
package com.allavan.ordering.ui.home

import com.allavan.ordering.data.models.HistoryRow

class ItemsContentTypeLambda(
    private val contentType: (HistoryRow) -> Any?,
    private val items: List<HistoryRow>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
