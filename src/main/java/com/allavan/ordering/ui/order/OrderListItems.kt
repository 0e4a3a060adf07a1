package com.allavan.ordering.ui.order

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.allavan.ordering.data.models.OrderBrief
import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.models.SessionItem
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The order list built from the order screen's pieces: deadline, my order, then each category's
 * title and rows. Rows are editable only when enabled.
 */
internal fun orderListItems(
    enabled: Boolean,
    items: List<SessionItem>,
    saveJob: MutableState<Job?>,
    session: MutableState<SessionInfo?>,
    saveState: MutableState<String>,
    onOrderDetail: (Int) -> Unit,
    quantities: SnapshotStateMap<Int, Int>,
    expanded: Boolean,
    dirty: HashMap<Int, Int>,
    scope: CoroutineScope,
    pendingFocus: HashSet<Int>,
    storeId: Int,
    orderState: MutableState<OrderBrief?>,
    extraState: MutableState<String>,
    listScope: LazyListScope,
) = with(listScope) {
    session.value?.deadline?.let { item(content = orderScreenCutoffNotice(it)) }
    if (orderState.value != null) item(content = orderScreenHeader(onOrderDetail, orderState))
    val storeEnabled = mutableStateOf(enabled)
    for ((category, group) in items.groupBy { it.big_category_name ?: "其他" }) {
        item(content = orderScreenCategoryTitle(category))
        items(
            group.size,
            key = OrderScreenItemKey({ (it as SessionItem).product_id }, group),
            contentType = OrderScreenNullContentType
        ) { i ->
            OrderItemContent(group, i, quantities, !enabled, dirty, scope, pendingFocus, storeId, storeEnabled, saveJob, session, saveState)
        }
    }
}
