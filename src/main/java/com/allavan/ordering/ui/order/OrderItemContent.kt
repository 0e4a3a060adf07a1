/*
 * Renders one order row in a lazy list: it reads the item's quantity from the shared snapshot map,
 * works out whether editing is allowed, and builds remembered callbacks for quantity edits, focus
 * gain and focus loss. The dirty map, pending-focus set, save job, session and save-state holders
 * are handed to those callbacks, and OrderItemRow receives the results.
 */
package com.allavan.ordering.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.models.SessionItem

import java.util.HashMap
import java.util.HashSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Composable
internal fun LazyItemScope.OrderItemContent(
    items: List<SessionItem>,
    index: Int,
    quantities: SnapshotStateMap<Int, Int>,
    readonly: Boolean,
    dirty: HashMap<Int, Int>,
    scope: CoroutineScope,
    pendingFocus: HashSet<Int>,
    storeId: Int,
    storeEnabled: MutableState<Boolean>,
    saveJob: MutableState<Job?>,
    session: MutableState<SessionInfo?>,
    saveState: MutableState<String>,
) {
    // index must lie within items, or this throws.
    val item = items[index]
    // A product with no entry shows 0. Reading the snapshot map here recomposes the row when that
    // entry changes.
    val quantity = quantities[item.product_id] ?: 0
    val enabled = !readonly && storeEnabled.value
    // Rebuilt only when a listed key changes. quantities, saveJob, session and saveState are
    // captured from the build that first saw those keys.
    val onQuantityChange = remember(item, dirty, scope, pendingFocus, storeId) {
        OrderScreenQuantityChange(quantities, item, dirty, scope, saveJob, pendingFocus, storeId, session, saveState)
    }
    val onFocus = remember(pendingFocus, item) { OrderScreenFocusOn(pendingFocus, item) }
    val onSave = remember(pendingFocus, item, scope, dirty, storeId) {
        OrderScreenFocusOff(pendingFocus, item, scope, saveJob, dirty, storeId, session, saveState)
    }

    OrderItemRow(
        item = item,
        quantity = quantity,
        enabled = enabled,
        onQuantityChange = onQuantityChange,
        onFocus = onFocus,
        onSave = onSave,
    )
}
