package com.allavan.ordering.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.OrderDetail
import com.allavan.ordering.data.models.OrderItem
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.ui.home.PrimaryBlue
import com.allavan.ordering.ui.members.BackTopBar
import com.allavan.ordering.ui.store.toast
import com.allavan.ordering.ui.util.formatTime

@Composable
fun OrderDetailScreen(orderId: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val store = SessionManager.currentStore.value
    val orderState = remember { mutableStateOf<OrderDetail?>(null) }
    val itemsState = remember { mutableStateOf<List<OrderItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    LaunchedEffect(orderId) {
        try {
            val resp = EosApiClient.api.orderDetail(orderId, store?.id ?: 0)
            orderState.value = resp.order
            itemsState.value = resp.items
        } catch (e: Exception) {
            toast(context, e.apiMessage())
        } finally {
            loading = false
        }
    }

    val grouped = remember(itemsState.value) {
        itemsState.value.groupBy { it.big_category_name ?: "其他" }.toList()
    }

    Scaffold(
        topBar = { BackTopBar("订单详情", onBack) },
        containerColor = Color(0xFFF2F2F7)
    ) { padding ->
        val order = orderState.value
        if (order == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                if (loading) CircularProgressIndicator() else Text("订单加载失败", color = Color(0xFF999999))
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item(key = "head") {
                    DetailCard {
                        Text(order.session_title ?: "订货单", fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        Text(orderStatusText(order.status), color = PrimaryBlue, fontSize = 13.sp)
                        (order.submitted_at ?: order.created_at)?.let {
                            Text(formatTime(it), color = Color(0xFF999999), fontSize = 12.sp)
                        }
                    }
                }
                grouped.forEach { (category, list) ->
                    item {
                        DetailCard {
                            Text(category, color = PrimaryBlue, fontSize = 13.sp)
                            list.forEach {
                                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                                    Text(it.name, fontSize = 15.sp, modifier = Modifier.weight(1f))
                                    Text("${it.quantity} ${it.unit}", fontSize = 15.sp)
                                }
                            }
                        }
                    }
                }
                item(key = "actions") {
                    OrderDetailActions(store?.name.orEmpty(), grouped, orderState, itemsState, scope, context)
                }
            }
        }
    }
}

@Composable
private fun DetailCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp)) { content() }
    }
}
