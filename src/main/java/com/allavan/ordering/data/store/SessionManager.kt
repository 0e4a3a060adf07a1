/*
 * Holds the chosen store as Compose state and mirrors each change to TokenStore, so restore can
 * reload it later. enter and exit update the state before persisting.
 */
package com.allavan.ordering.data.store

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.allavan.ordering.data.models.StoreInfo

object SessionManager {

    val currentStore: MutableState<StoreInfo?> = mutableStateOf(null)

    suspend fun restore() {
        currentStore.value = TokenStore.getCurrentStore()
    }

    suspend fun enter(store: StoreInfo) {
        currentStore.value = store
        TokenStore.saveCurrentStore(store)
    }

    suspend fun exit() {
        currentStore.value = null
        TokenStore.clearCurrentStore()
    }
}
