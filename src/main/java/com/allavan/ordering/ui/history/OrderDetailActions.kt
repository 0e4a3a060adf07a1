/*
 * Composable that shows two full-width buttons for an order detail screen. The first exports the
 * order to Excel in a coroutine on the given scope and shows a toast on failure. The second builds
 * a plain-text summary from the order state and the caller's category groups, then opens the
 * system share chooser with it. Order and item data come from the shared MutableState holders
 * passed in.
 */
package com.allavan.ordering.ui.history

import android.content.Intent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.allavan.ordering.data.models.OrderDetail
import com.allavan.ordering.data.models.OrderItem
import com.allavan.ordering.ui.home.PrimaryBlue
import com.allavan.ordering.ui.store.toast

import kotlinx.coroutines.launch

@Composable
fun OrderDetailActions(
    storeName: String,
    grouped: List<Pair<String, List<OrderItem>>>,
    orderState: androidx.compose.runtime.MutableState<OrderDetail?>,
    itemsState: androidx.compose.runtime.MutableState<List<OrderItem>>,
    exportScope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context
) {
    Column {
        // Export button
        Button(
            onClick = {
                exportScope.launch {
                    // A failed export is told to the user.
                    try {
                        // The state holders themselves are passed, so the export reads whatever
                        // values they hold when the coroutine runs.
                        exportOrderToExcel(context, orderState, itemsState)
                    } catch (e: Exception) {
                        toast(context, "导出失败：${e.message}")
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
        ) {
            Text("导出 Excel (待生成文件路径)")
        }

        Spacer(modifier = Modifier.height(8.dp))

        OutlinedButton(
            onClick = {
                // 生成分享文本：标题行，然后按分类列出各商品的数量和单位
                val text = buildString {
                    // Needs a loaded order at tap time, because a null orderState value throws
                    // here. A null session_title falls back to "订货单": with store "A" the header
                    // becomes "订货单 - A订货单".
                    append((orderState.value!!.session_title ?: "订货单") + " - $storeName" + "订货单\n")
                    // Categories follow the order of grouped, and each header is preceded by a
                    // blank line.
                    grouped.forEach { (category, list) ->
                        append("\n【$category】\n")
                        // For example, name 牛奶, quantity 2 and unit 箱 give "牛奶：2箱".
                        list.forEach { append("${it.name}：${it.quantity}${it.unit}\n") }
                    }
                }
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                val shareIntent = Intent.createChooser(sendIntent, "分享订货单")
                context.startActivity(shareIntent)
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("分享汇总给门店 (待生成)") }
    }
}
