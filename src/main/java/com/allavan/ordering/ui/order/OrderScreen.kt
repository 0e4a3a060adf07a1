package com.allavan.ordering.ui.order

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.DraftItem
import com.allavan.ordering.data.models.DraftRequest
import com.allavan.ordering.data.models.OrderBrief
import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.models.SessionItem
import com.allavan.ordering.data.models.SubmitRequest
import com.allavan.ordering.data.store.DraftStore
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.ui.home.PrimaryBlue
import com.allavan.ordering.ui.members.BackTopBar
import com.allavan.ordering.ui.home.resolveSessionStatus
import com.allavan.ordering.ui.store.toast
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun OrderScreen(onBack: () -> Unit, onOrderDetail: (Int) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val storeId = SessionManager.currentStore.value?.id ?: 0
    val session = remember { mutableStateOf<SessionInfo?>(null) }
    val order = remember { mutableStateOf<OrderBrief?>(null) }
    val storeEnabled = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    var items by remember { mutableStateOf<List<SessionItem>>(emptyList()) }
    val quantities = remember { mutableStateMapOf<Int, Int>() }
    val dirty = remember { HashMap<Int, Int>() }
    val pendingFocus = remember { HashSet<Int>() }
    val saveJob = remember { mutableStateOf<Job?>(null) }
    val saveState = remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }

    suspend fun load() {
        loading.value = true
        try {
            val resp = EosApiClient.api.currentSession(storeId)
            session.value = resp.session
            order.value = resp.order
            storeEnabled.value = resp.store?.enabled ?: false
            items = resp.items.orEmpty()
            quantities.clear()
            items.forEach { item -> item.quantity?.let { quantities[item.product_id] = it } }
            // Unsent local edits win over the server's quantities.
            resp.session?.let { s -> quantities.putAll(DraftStore.load(s.id, storeId)) }
        } catch (e: Exception) {
            toast(context, e.apiMessage())
        } finally {
            loading.value = false
        }
    }

    LaunchedEffect(storeId) { load() }

    // Groups keep the order of their first item, so categories follow my_sort too.
    val grouped = remember(items) {
        items.sortedBy { it.my_sort ?: it.default_sort ?: Int.MAX_VALUE }
            .groupBy { it.big_category_name ?: "其他" }
            .toList()
    }
    val readonly = resolveSessionStatus(session.value).first == "已截止"
    val submitted = order.value?.status == "submitted"

    fun act(action: suspend (SessionInfo) -> Unit) {
        val s = session.value ?: return
        busy = true
        scope.launch {
            try {
                action(s)
                load()
            } catch (e: Exception) {
                toast(context, e.apiMessage())
            } finally {
                busy = false
            }
        }
    }

    Scaffold(
        topBar = {
            BackTopBar(session.value?.title ?: "店内下单", onBack) {
                val text = when (saveState.value) {
                    "saving" -> "保存中…"
                    "saved" -> "已保存"
                    else -> saveState.value
                }
                if (text.isNotEmpty()) {
                    Text(text, color = Color.White, fontSize = 12.sp, modifier = Modifier.padding(end = 12.dp))
                }
            }
        },
        bottomBar = {
            if (session.value != null && !readonly && storeEnabled.value) {
                Surface(color = Color.White) {
                    val modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
                    if (!submitted) {
                        Button(
                            onClick = {
                                act { s ->
                                    saveJob.value?.cancel()
                                    if (dirty.isNotEmpty()) {
                                        val sent = dirty.map { DraftItem(it.key, it.value) }
                                        EosApiClient.api.saveDraft(DraftRequest(storeId, s.id, sent))
                                        dirty.clear()
                                    }
                                    EosApiClient.api.submitOrder(SubmitRequest(storeId, s.id))
                                    DraftStore.clear(s.id, storeId)
                                    toast(context, "已提交")
                                }
                            },
                            modifier = modifier,
                            enabled = !busy,
                            colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
                        ) { Text("提交订单") }
                    } else {
                        OutlinedButton(
                            onClick = {
                                act { s ->
                                    EosApiClient.api.withdrawOrder(SubmitRequest(storeId, s.id))
                                    toast(context, "已撤回")
                                }
                            },
                            modifier = modifier,
                            enabled = !busy
                        ) { Text("撤回订单") }
                    }
                }
            }
        },
        containerColor = Color(0xFFF2F2F7)
    ) { padding ->
        OrderScreenPaddingContent(
            submitted, { id -> id?.let(onOrderDetail) }, grouped, readonly, dirty, scope, pendingFocus,
            storeId, loading, session, storeEnabled, order, quantities, saveJob, saveState
        )(padding)
    }
}
