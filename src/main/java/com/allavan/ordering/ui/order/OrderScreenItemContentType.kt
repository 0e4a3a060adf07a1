/*
 * Maps a list index to a content type by applying contentType to items[index]; an index outside
 * items throws IndexOutOfBoundsException.
 */
package com.allavan.ordering.ui.order

import com.allavan.ordering.data.models.SessionItem

internal class OrderScreenItemContentType(private val contentType: (Any) -> Any, private val items: List<SessionItem>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        contentType(items[index])
}
