/*
 * Renames a store member through the API and, on success, calls loadMembers with the shared list
 * and loading state; any exception lands in a long toast.
 */
package com.allavan.ordering.ui.members

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.Member
import com.allavan.ordering.ui.store.toast
import com.allavan.ordering.data.models.UpdateNameRequest

internal suspend fun saveMemberName(storeId: Int, target: Member, context: Context, newName: MutableState<String>, members: MutableState<List<Member>>, loading: MutableState<Boolean>) {
    try {
        // The name is trimmed before sending, so padding spaces in newName are dropped; storeId
        // travels both as an argument and inside the request body.
        EosApiClient.api.updateMemberName(storeId, target.id, UpdateNameRequest(newName.value.trim(), storeId))
        toast(context, "已修改")
        loadMembers(storeId, context, members, loading)
    } catch (e: Exception) {
        Toast.makeText(context, e.apiMessage(), Toast.LENGTH_LONG).show()
    }
}
