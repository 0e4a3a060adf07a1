/*
 * Attaches the stored bearer token to each outgoing request and recovers from 401 responses. A 401
 * on any path outside /api/auth/ triggers a silent re-login with the cached phone and password. An
 * AtomicBoolean lets only one caller run the re-login at a time, while other callers simply resend
 * with whatever token is current. If re-login yields no token, the stored session is cleared, a
 * session-expired broadcast is sent, and the request is resent without the stored token.
 */
package com.allavan.ordering.data.api

import android.content.Intent
import android.util.Log

import com.allavan.ordering.EosApplication
import com.allavan.ordering.data.models.LoginRequest
import com.allavan.ordering.data.store.TokenStore

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor : Interceptor {

    /**
     * Set while one caller runs the re-login and reset in the finally block, so a failed or
     * throwing attempt does not leave it set.
     */
    private val isRefreshing = AtomicBoolean(false)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(addToken(request))

        // Auth endpoints are exempt, so a 401 from the login call made during re-login is returned
        // as-is instead of re-entering the refresh path.
        if (response.code != 401 || request.url.encodedPath.startsWith("/api/auth/")) {
            return response
        }

        // The 401 response is closed before the same chain is asked to proceed again.
        response.close()
        return handleAuthFailure(chain, request)
    }

    private fun handleAuthFailure(chain: Interceptor.Chain, originalRequest: Request): Response {
        if (!isRefreshing.compareAndSet(false, true)) {
            // 已有线程在刷新，用当前最新 token 重发一次
            return chain.proceed(addToken(originalRequest))
        }
        var newToken: String? = null
        try {
            // 先尝试用缓存凭据静默重登
            newToken = runBlocking { attemptRelogin() }
            if (newToken != null) {
                return chain.proceed(
                    originalRequest.newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", "Bearer $newToken")
                        .build()
                )
            }
        } catch (e: Exception) {
            // 重登已成功、重发失败（如网络错误）：交给调用方，不强制下线
            if (newToken != null) throw e
            Log.w(TAG, "自动重登异常: ${e.message}")
        } finally {
            isRefreshing.set(false)
        }

        // 无法重登（从未登录 / 重登失败）：强制下线
        runBlocking { TokenStore.clear() }
        try {
            EosApplication.instance.sendBroadcast(Intent(ACTION_SESSION_EXPIRED))
        } catch (e: Exception) {
            Log.e(TAG, "发送登出广播异常: ${e.message}")
        }
        // 不带 token 重发原始请求，交由调用方处理结果
        return chain.proceed(originalRequest)
    }

    private suspend fun attemptRelogin(): String? {
        val phone = TokenStore.getCachedPhone() ?: return null
        val password = TokenStore.getCachedPassword() ?: return null
        return try {
            // This call uses the same client, so the login request also passes through addToken;
            // the /api/auth/ exemption stops its own 401 from recursing.
            val res = EosApiClient.api.login(LoginRequest(phone, password))
            if (res.isSuccessful) {
                val body = res.body()
                if (body != null) {
                    TokenStore.saveToken(body.token)
                    body.token
                } else null
            } else null
        } catch (e: Exception) {
            null
        }
    }

    private fun addToken(request: Request): Request {
        val token = runBlocking { TokenStore.getToken() }
        return if (token.isNullOrEmpty()) request
        else request.newBuilder()
            .removeHeader("Authorization")
            .addHeader("Authorization", "Bearer $token")
            .build()
    }

    companion object {
        private const val TAG = "AuthInterceptor"
        const val ACTION_SESSION_EXPIRED = "com.allavan.ordering.ACTION_SESSION_EXPIRED"
    }
}
