package com.allavan.ordering.ui.store

import android.content.Context
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.store.SessionManager

/**
 * Loads the store, makes it the current one, then calls onEnterStore. Failures reach the caller.
 */
suspend fun enterStore(onEnterStore: () -> Unit, context: Context, storeId: Int) {
    SessionManager.enter(EosApiClient.api.storeInfo(storeId))
    onEnterStore()
}
