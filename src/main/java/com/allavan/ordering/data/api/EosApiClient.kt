/*
 * Builds the single OkHttp client and the Retrofit service that every API call uses. The auth
 * interceptor runs before the logging one, whose level NONE records nothing, and all timeouts are
 * 30 seconds.
 */
package com.allavan.ordering.data.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object EosApiClient {

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor())
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    val api: EosApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("eos.api.url", "https://eos.example").trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EosApiService::class.java)
    }
}
