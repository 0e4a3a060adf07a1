/*
 * Turns a list index into a key by applying key to that member.
 */
package com.allavan.ordering.ui.members

import com.allavan.ordering.data.models.Member

class ItemKeyLookup(
    private val key: (Member) -> Any,
    private val items: List<Member>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
