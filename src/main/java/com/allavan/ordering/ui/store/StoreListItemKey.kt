package com.allavan.ordering.ui.store

/**
 * Maps every input, of any type, to null.
 */
private object StoreListItemKey : (Any?) -> Void? {
    override operator fun invoke(input: Any?) = null
}
