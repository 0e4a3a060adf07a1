/*
 * Requests a new invite code for a store and copies it into the screen state and the session's
 * current store, then reports the result with a toast.
 */
package com.allavan.ordering.ui.members

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.StoreIdRequest
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.ui.store.toast

internal suspend fun refreshInvite(
    storeId: Int,
    context: Context,
    inviteCode: MutableState<String>,
) {
    try {
        val response = EosApiClient.api.refreshInvite(storeId, StoreIdRequest(storeId))
        inviteCode.value = response.invite_code
        // This needs a current store in SessionManager. If there is none, !! throws, the catch
        // shows the error, and inviteCode already holds the new value.
        val updated = SessionManager.currentStore.value!!.copy(invite_code = response.invite_code)
        SessionManager.enter(updated)
        toast(context, "邀请码已刷新")
    } catch (e: Exception) {
        Toast.makeText(context, e.apiMessage(), Toast.LENGTH_LONG).show()
    }
}
