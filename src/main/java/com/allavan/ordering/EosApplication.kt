/*
 * Sets up app-wide state once per process: a static Application instance, then the token and draft
 * stores.
 */
package com.allavan.ordering

import android.app.Application
import com.allavan.ordering.data.store.DraftStore
import com.allavan.ordering.data.store.TokenStore

class EosApplication : Application() {
    companion object {
        lateinit var instance: EosApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // The instance is assigned before the stores are initialized, so it is already set during
        // their init calls.
        instance = this
        TokenStore.init(this)
        DraftStore.init(this)
    }
}
