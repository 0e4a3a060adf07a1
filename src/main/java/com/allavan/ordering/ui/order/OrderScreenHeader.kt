/*
 * Builds the body of the order screen's header row: a full-width white row holding a text label
 * and a trailing arrow icon. Tapping anywhere on the row calls onOrderDetail with the id of the
 * order held in orderState at that moment.
 */
package com.allavan.ordering.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.models.OrderBrief

internal fun orderScreenHeader(
    onOrderDetail: (Int) -> Unit,
    orderState: MutableState<OrderBrief?>,
): @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).clickable {
            // orderState.value is read when the row is tapped, not when the lambda is built, so
            // the current order's id is used; precondition: an order must be loaded by then, since
            // !! throws on null.
            onOrderDetail(orderState.value!!.id)
        }.padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all width left over after the icon, pushing the arrow to the
        // trailing edge.
        Text(
            "我的订单（查看 / 导出 / 分享）",
            modifier = Modifier.weight(1f),
            fontSize = 14.sp
        )
        // A null contentDescription makes accessibility services treat the arrow as decorative.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = Color(0xFFCCCCCC)
        )
    }
}
