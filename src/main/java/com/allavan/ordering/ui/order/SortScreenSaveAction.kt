/*
 * Saves a store's product ordering from a Compose row button. The product IDs are sent in the
 * list's current order, and the caller's saving flag is toggled around the request. A successful
 * save shows a toast and calls onBack, and a failure shows the error message.
 */
package com.allavan.ordering.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.SessionItem
import com.allavan.ordering.data.models.SortsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun RowScope.SortScreenSaveAction(
    list: SnapshotStateList<SessionItem>,
    saving: MutableState<Boolean>,
    scope: CoroutineScope,
    storeId: Int,
    context: Context,
    onBack: () -> Unit
) {
    // The button is disabled while a save is running or when the list is empty, so it can't be
    // submitted twice.
    val canSave = !saving.value && list.isNotEmpty()
    TextButton(
        onClick = {
            saving.value = true
            scope.launch {
                try {
                    EosApiClient.api.saveSorts(
                        storeId,
                        SortsRequest(storeId, list.map { it.product_id })
                    )
                    Toast.makeText(context, "排序已保存", Toast.LENGTH_SHORT).show()
                    // This is reached only if saveSorts doesn't throw, so a failed save keeps the
                    // user on this screen.
                    onBack()
                } catch (e: Exception) {
                    Toast.makeText(context, e.apiMessage(), Toast.LENGTH_LONG).show()
                } finally {
                    // The flag is cleared after both success and failure.
                    saving.value = false
                }
            }
        },
        enabled = canSave
    ) {
        Text(
            if (saving.value) "保存中…" else "保存",
            color = Color.White
        )
    }
}
