/*
 * Removes one member from a store through the API and confirms with a short toast; any thrown
 * exception is shown as a long toast instead.
 */
package com.allavan.ordering.ui.members

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.Member
import com.allavan.ordering.ui.store.toast

internal suspend fun removeMember(storeId: Int, target: Member, context: Context, members: MutableState<List<Member>>, loading: MutableState<Boolean>) {
    try {
        EosApiClient.api.removeMember(storeId, target.id)
        toast(context, "已移除")
        // Runs only after the removal call returns, so a failed removal never reaches the reload.
        loadMembers(storeId, context, members, loading)
    } catch (e: Exception) {
        Toast.makeText(context, e.apiMessage(), Toast.LENGTH_LONG).show()
    }
}
