package com.allavan.ordering.ui.order

// Default content type for lazy list items: none.
internal object OrderScreenNullContentType : Function1<Any, Nothing?> {
    /**
     * Ignores its argument. Null puts every item in the same content type.
     */
    override fun invoke(it: Any): Nothing? =
        null
}
