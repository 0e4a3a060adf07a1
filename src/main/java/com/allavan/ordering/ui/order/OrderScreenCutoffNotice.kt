/*
 * Returns a list item body that shows cutoffTime, passed through formatTime, inside a NoticeBar
 * tinted PrimaryBlue.
 */
package com.allavan.ordering.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.allavan.ordering.ui.util.formatTime

internal fun orderScreenCutoffNotice(cutoffTime: String): @Composable LazyItemScope.() -> Unit = {
    NoticeBar("截止时间：${formatTime(cutoffTime)}", PrimaryBlue)
}
