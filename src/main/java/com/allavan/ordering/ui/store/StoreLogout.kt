/*
 * onLogout runs only after TokenStore.clear and SessionManager.exit both return without throwing.
 */
package com.allavan.ordering.ui.store

import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.data.store.TokenStore

/**
 * 清除登录凭证并退出会话，然后回调登出。
 */
suspend fun logout(onLogout: () -> Unit) {
    TokenStore.clear()
    SessionManager.exit()
    onLogout()
}
