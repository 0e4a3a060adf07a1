/*
 * Handles a new quantity for one item. It writes qty into the observable quantities map, so
 * composables reading it recompose, and into dirty, the plain HashMap handed to scheduleSave, then
 * calls scheduleSave.
 */
package com.allavan.ordering.ui.order

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.models.SessionItem
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class OrderScreenQuantityChange(
    private val quantities: SnapshotStateMap<Int, Int>,
    private val item: SessionItem,
    private val dirty: HashMap<Int, Int>,
    private val scope: CoroutineScope,
    private val saveJob: MutableState<Job?>,
    private val pendingFocus: HashSet<Int>,
    private val storeId: Int,
    private val session: MutableState<SessionInfo?>,
    private val saveState: MutableState<String>,
) : Function1<Int, Unit> {
    override fun invoke(qty: Int) {
        quantities[item.product_id] = qty
        // A repeated edit of the same product overwrites its entry, so dirty holds only the latest
        // qty per product.
        dirty[item.product_id] = qty
        scheduleSave(scope, saveJob, pendingFocus, dirty, storeId, session, saveState)
    }
}
