/*
 * Maps a list index to the key of the row at that index, for index-based lazy list callbacks.
 */
package com.allavan.ordering.ui.home

import com.allavan.ordering.data.models.HistoryRow

class ItemsKeyLambda(
    private val key: (HistoryRow) -> Any,
    private val items: List<HistoryRow>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
