package com.allavan.ordering.ui.store

/**
 * Chinese label of a member role; a null or unknown role reads as staff.
 */
fun String?.roleText(): String = when (this) {
    "owner" -> "店主"
    "manager" -> "店长"
    else -> "店员"
}
