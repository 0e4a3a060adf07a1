/*
 * Draws one history row as a full-width white card with rounded corners, using the row at the
 * given index in the list the class holds. Tapping a row that has an order id passes that row to
 * the detail callback.
 */
package com.allavan.ordering.ui.history

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.allavan.ordering.data.models.HistoryRow

internal class HistoryItemContent(
    private val items: List<HistoryRow>,
    private val onDetail: (HistoryRow) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be a valid position in items, or the list lookup throws
        // IndexOutOfBoundsException.
        val row = items[index]
        // The click lambda is keyed on row and onDetail, so the same instance is reused across
        // recompositions until either one changes.
        val onClick = remember(row, onDetail) { { onDetail(row) } }

        Card(
            modifier = Modifier
                .fillMaxWidth()
                // Only rows that carry an order id can open their details.
                .clickable(enabled = row.order_id != null, onClick = onClick),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.White
            ),
            content = HistoryRowContent(row)
        )
    }
}
