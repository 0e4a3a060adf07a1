/*
 * Turns a list index into a content type by applying contentType to that member.
 */
package com.allavan.ordering.ui.members

import com.allavan.ordering.data.models.Member

class ItemContentTypeLookup(
    private val contentType: (Member) -> Any?,
    private val items: List<Member>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
