package com.allavan.ordering.ui.members

// Default content type for list items: every item gets none.
object DefaultContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override operator fun invoke(item: Any?): Any? = null
}
