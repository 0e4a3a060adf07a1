package com.allavan.ordering.ui.history

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.models.HistoryRow
import com.allavan.ordering.ui.home.PrimaryBlue
import com.allavan.ordering.ui.util.formatTime

/**
 * One round of the history: title and round status, my store's order status, time and item count.
 */
fun HistoryRowContent(row: HistoryRow): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(row.title, fontSize = 15.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            val closed = row.status == "closed"
            Text(if (closed) "已截止" else "进行中", color = if (closed) Color(0xFFD32F2F) else PrimaryBlue, fontSize = 12.sp)
        }
        Text(orderStatusText(row.order_status), fontSize = 13.sp)
        val time = (row.submitted_at ?: row.created_at)?.let { formatTime(it) }.orEmpty()
        val count = row.item_count?.let { "  共${it}项" }.orEmpty()
        Text(time + count, color = Color(0xFF999999), fontSize = 12.sp)
    }
}

/** My store's order status in Chinese; null means no order yet. */
internal fun orderStatusText(status: String?): String = when (status) {
    null -> "未下单"
    "submitted" -> "已提交"
    "draft" -> "草稿"
    else -> status
}
