package com.allavan.ordering.ui.order

import androidx.compose.runtime.MutableState
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.DraftItem
import com.allavan.ordering.data.models.DraftRequest
import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.store.DraftStore
import java.util.HashMap
import java.util.HashSet
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Debounced draft save: each call restarts the wait. Nothing is sent while a field is focused;
 * the field saves when it loses focus. Values still unchanged after a successful send leave dirty.
 */
internal fun scheduleSave(
    scope: CoroutineScope,
    saveJob: MutableState<Job?>,
    pendingFocus: HashSet<Int>,
    dirty: HashMap<Int, Int>,
    storeId: Int,
    session: MutableState<SessionInfo?>,
    saveState: MutableState<String>,
) {
    saveJob.value?.cancel()
    saveJob.value = scope.launch {
        delay(800)
        val current = session.value
        if (current == null || pendingFocus.isNotEmpty() || dirty.isEmpty()) return@launch
        val sent = HashMap(dirty)
        DraftStore.save(current.id, storeId, sent)
        saveState.value = "saving"
        try {
            EosApiClient.api.saveDraft(DraftRequest(storeId, current.id, sent.map { DraftItem(it.key, it.value) }))
            sent.forEach { (id, qty) -> dirty.remove(id, qty) }
            saveState.value = "saved"
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            saveState.value = e.apiMessage()
        }
    }
}
