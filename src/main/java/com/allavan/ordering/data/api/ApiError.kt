/*
 * Turns Retrofit and network failures into short user-facing strings, using Gson to read the
 * server's error body.
 */
package com.allavan.ordering.data.api

import com.allavan.ordering.data.models.ErrorResponse
import com.google.gson.Gson
import java.io.IOException
import retrofit2.HttpException

/**
 * 把异常转成用户可读的消息：
 * - HTTP 错误：优先取后端 ErrorResponse.message，再回退到 HTTP 状态码
 * - 网络层异常：提示检查网络连接
 * - 其它：异常描述，无描述则「未知错误」
 */
fun Throwable.apiMessage(): String = when (this) {
    is HttpException -> {
        try {
            val body = response()?.errorBody()?.string()
            // A null or empty body makes fromJson return null, which falls back to the status-code
            // text; malformed JSON throws and lands in the catch.
            val parsed = Gson().fromJson(body, ErrorResponse::class.java)?.message
            if (!parsed.isNullOrBlank()) parsed else "请求失败（${code()}）"
        } catch (_: Exception) {
            "请求失败（${code()}）"
        }
    }
    is IOException -> "网络异常，请检查网络连接"
    else -> message ?: "未知错误"
}
