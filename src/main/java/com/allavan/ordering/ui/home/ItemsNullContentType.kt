/*
 * Gives every item a null content type, so all items count as one kind.
 */
package com.allavan.ordering.ui.home

object ItemsNullContentType : (Any?) -> Nothing? {
            override fun invoke(it: Any?): Nothing? = null
        }
