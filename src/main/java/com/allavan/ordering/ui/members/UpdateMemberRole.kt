/*
 * Changes a store member's role through the API, confirms with a short toast and calls loadMembers
 * with the shared state; an exception from any step is shown as a long toast.
 */
package com.allavan.ordering.ui.members

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.Member
import com.allavan.ordering.ui.store.toast
import com.allavan.ordering.data.models.UpdateRoleRequest

internal suspend fun updateMemberRole(storeId: Int, target: Member, role: String, context: Context, members: MutableState<List<Member>>, loading: MutableState<Boolean>) {
    try {
        // role is passed through exactly as the caller gave it, alongside storeId both as an
        // argument and in the body.
        EosApiClient.api.updateMemberRole(storeId, target.id, UpdateRoleRequest(role, storeId))
        toast(context, "已修改")
        loadMembers(storeId, context, members, loading)
    } catch (e: Exception) {
        Toast.makeText(context, e.apiMessage(), Toast.LENGTH_LONG).show()
    }
}
