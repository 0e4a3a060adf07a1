package com.allavan.ordering.ui.util

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Shows the server's "yyyy-MM-dd HH:mm:ss" as "MM-dd HH:mm"; text that does not parse is shown as
 * given.
 */
fun formatTime(time: String): String = try {
    val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time)
    SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(parsed!!)
} catch (_: Exception) {
    time
}
