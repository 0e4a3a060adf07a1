/*
 * Callback for a quantity field losing focus: it removes the item's product_id from pendingFocus,
 * then calls scheduleSave with the same shared set, dirty map, job holder and states.
 */
package com.allavan.ordering.ui.order

import androidx.compose.runtime.MutableState
import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.models.SessionItem
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class OrderScreenFocusOff(
    private val pendingFocus: HashSet<Int>,
    private val item: SessionItem,
    private val scope: CoroutineScope,
    private val saveJob: MutableState<Job?>,
    private val dirty: HashMap<Int, Int>,
    private val storeId: Int,
    private val session: MutableState<SessionInfo?>,
    private val saveState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Removal comes before scheduleSave, so the set it receives no longer contains this
        // product.
        pendingFocus.remove(item.product_id)
        scheduleSave(scope, saveJob, pendingFocus, dirty, storeId, session, saveState)
    }
}
