/*
 * Packages the order list's state and callbacks into a function object that adds the list's rows
 * to a LazyListScope. Each value is captured once at construction and passed unchanged, together
 * with the receiving scope, to orderListItems. The mutable holders (quantities, dirty,
 * pendingFocus and the MutableState fields) are therefore shared by reference with whatever that
 * function builds.
 */
package com.allavan.ordering.ui.order

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.allavan.ordering.data.models.OrderBrief
import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.models.SessionItem
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Implementing Function1<LazyListScope, Unit> lets an instance stand in wherever a
 * LazyListScope.() -> Unit content lambda is expected.
 */
class OrderListContent(
    private val enabled: Boolean,
    private val items: List<SessionItem>,
    private val saveJob: MutableState<Job?>,
    private val session: MutableState<SessionInfo?>,
    private val saveState: MutableState<String>,
    private val onOrderDetail: (Int) -> Unit,
    private val quantities: SnapshotStateMap<Int, Int>,
    private val expanded: Boolean,
    private val dirty: HashMap<Int, Int>,
    private val scope: CoroutineScope,
    private val pendingFocus: HashSet<Int>,
    private val storeId: Int,
    private val orderState: MutableState<OrderBrief?>,
    private val extraState: MutableState<String>,
) : Function1<LazyListScope, Unit> {
    /**
     * Keeps no state of its own, so every call adds rows from the same captured values into the
     * given scope.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        orderListItems(
            enabled = enabled,
            items = items,
            saveJob = saveJob,
            session = session,
            saveState = saveState,
            onOrderDetail = onOrderDetail,
            quantities = quantities,
            expanded = expanded,
            dirty = dirty,
            scope = scope,
            pendingFocus = pendingFocus,
            storeId = storeId,
            orderState = orderState,
            extraState = extraState,
            listScope = lazyListScope
        )
    }
}
