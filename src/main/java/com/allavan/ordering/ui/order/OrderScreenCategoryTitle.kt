/*
 * Builds the body of a category heading row for a lazy list, showing the category name as plain
 * text.
 */
package com.allavan.ordering.ui.order

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Returns the lambda rather than drawing it: catName at 13sp, fixed colour, 16dp horizontal and
 * 8dp vertical padding.
 */
internal fun orderScreenCategoryTitle(catName: String): @Composable LazyItemScope.() -> Unit = {
    Text(
        catName,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = Color(0xFF999999),
        fontSize = 13.sp
    )
}
