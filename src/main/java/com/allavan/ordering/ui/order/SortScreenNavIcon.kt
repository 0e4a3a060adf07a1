/*
 * Wraps a back-arrow icon button whose click runs the supplied onBack callback directly.
 */
package com.allavan.ordering.ui.order

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** 排序页顶部栏的返回按钮（navigationIcon）。 */
private class SortScreenNavIcon(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() { 
            IconButton(onClick = onBack) {
                // AutoMirrored flips the arrow in right-to-left layouts, and the content
                // description is what accessibility services announce.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
        
        }
}
