package com.allavan.ordering.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.HistoryRow
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.ui.members.BackTopBar
import com.allavan.ordering.ui.store.toast

@Composable
fun HistoryScreen(onBack: () -> Unit, onOrderDetail: (Int) -> Unit) {
    val context = LocalContext.current
    val storeId = SessionManager.currentStore.value?.id ?: 0
    val rows = remember { mutableStateListOf<HistoryRow>() }
    var hasMore by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var loaded by remember { mutableStateOf(false) }

    // Appends the next page after the rows already shown.
    suspend fun loadPage() {
        if (loading) return
        loading = true
        try {
            val resp = EosApiClient.api.orderHistory(storeId, rows.size, 30)
            rows.addAll(resp.list)
            hasMore = resp.has_more
        } catch (e: Exception) {
            toast(context, e.apiMessage())
        } finally {
            loading = false
            loaded = true
        }
    }

    LaunchedEffect(storeId) { loadPage() }

    Scaffold(
        topBar = { BackTopBar("历史订单", onBack) },
        containerColor = Color(0xFFF2F2F7)
    ) { padding ->
        if (loaded && rows.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("暂无历史记录", color = Color(0xFF999999))
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(rows.size) { i ->
                    HistoryItemContent(rows, { it.order_id?.let(onOrderDetail) })(this, i)
                }
                // Shown at the end of the list: loads the next page when scrolled into view.
                if (hasMore || !loaded) {
                    item {
                        LaunchedEffect(rows.size) { if (loaded) loadPage() }
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
        }
    }
}
