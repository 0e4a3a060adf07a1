package com.allavan.ordering.ui.store

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.StoreBrief
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Enters the tapped store; operating stays on while the request runs.
 */
class StoreCardClickAction(
    private val scope: CoroutineScope,
    private val operating: MutableState<Boolean>,
    private val store: StoreBrief,
    private val onEnterStore: () -> Unit,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        operating.value = true
        scope.launch {
            try {
                enterStore(onEnterStore, context, store.id)
            } catch (e: Exception) {
                toast(context, e.apiMessage())
            } finally {
                operating.value = false
            }
        }
    }
}
