/*
 * A back-arrow icon button that passes clicks to the caller's onBack. The invoke operator lets
 * callers write MembersScreenBackIcon(onBack).
 */
package com.allavan.ordering.ui.members

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

object MembersScreenBackIcon {

    @Composable
    operator fun invoke(onBack: () -> Unit) {
        // contentDescription gives screen readers a label for the icon.
        IconButton(onClick = onBack) {
            Icon(Icons.Filled.ArrowBack, contentDescription = "返回")
        }
    }
}
