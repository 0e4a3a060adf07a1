package com.allavan.ordering.ui.members

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.Member
import com.allavan.ordering.ui.store.toast

/**
 * Fetches the store's members into members; on failure the list stays as it was.
 */
internal suspend fun loadMembers(
    storeId: Int,
    context: Context,
    members: MutableState<List<Member>>,
    loading: MutableState<Boolean>,
) {
    loading.value = true
    try {
        members.value = EosApiClient.api.members(storeId)
    } catch (e: Exception) {
        toast(context, e.apiMessage())
    } finally {
        loading.value = false
    }
}
