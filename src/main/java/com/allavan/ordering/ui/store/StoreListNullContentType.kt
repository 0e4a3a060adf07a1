/*
 * Function object that ignores its argument and always returns null.
 */
package com.allavan.ordering.ui.store

internal object StoreListNullContentType : (Any?) -> Void? {
    override operator fun invoke(input: Any?) = null
}
