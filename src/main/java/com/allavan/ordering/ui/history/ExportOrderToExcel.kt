package com.allavan.ordering.ui.history

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.allavan.ordering.data.models.OrderDetail
import com.allavan.ordering.data.models.OrderItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.dhatim.fastexcel.Workbook

/**
 * Writes the loaded order as an .xlsx file into the cache (title, then category, product,
 * quantity and unit rows) and offers it with a share Intent. Nothing happens before the order is
 * loaded.
 */
suspend fun exportOrderToExcel(
    context: Context,
    orderState: MutableState<OrderDetail?>,
    itemsState: MutableState<List<OrderItem>>,
) {
    val order = orderState.value ?: return
    val file = File(context.cacheDir, "order_${order.id}.xlsx")
    withContext(Dispatchers.IO) {
        file.outputStream().use { out ->
            val workbook = Workbook(out, "EosApp", "1.0")
            val sheet = workbook.newWorksheet("订货单")
            sheet.value(0, 0, order.session_title ?: "订货单")
            listOf("分类", "商品", "数量", "单位").forEachIndexed { c, h -> sheet.value(1, c, h) }
            itemsState.value.forEachIndexed { i, item ->
                sheet.value(i + 2, 0, item.big_category_name ?: "其他")
                sheet.value(i + 2, 1, item.name)
                sheet.value(i + 2, 2, item.quantity)
                sheet.value(i + 2, 3, item.unit)
            }
            workbook.finish()
        }
    }
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(send, "导出订货单"))
}
