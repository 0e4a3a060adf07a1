/*
 * Draws one order-history row as a full-width white card in a lazy list. It picks the row by index
 * and shows it with the shared history row content, and a tap reports that same row through the
 * callback.
 */
package com.allavan.ordering.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.allavan.ordering.data.models.HistoryRow
import com.allavan.ordering.ui.history.HistoryRowContent

class HomeOrderItem(
    private val items: List<HistoryRow>,
    private val onOrderDetail: (HistoryRow) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val historyRow = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOrderDetail(historyRow) }
                .padding(bottom = 8.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            // HistoryRowContent is built and then invoked with the card's own ColumnScope, so the
            // row is laid out inside the card.
            HistoryRowContent(historyRow)(this)
        }
    }
}
