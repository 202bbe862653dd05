/*
 * Holds one lazily created Retrofit service for ServiceEndPoint. It is backed by an OkHttp client
 * with shared timeouts, logging and a TLS 1.2 spec, and uses Gson and RxJava2 adapters. Callers
 * reach it through getInstance().getService().
 */
package com.elrevio.gmm25.network

import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor

class HttpManager {

    /**
     * Used for the connect, read and write timeouts, in seconds.
     */
    private val timeout = 10L
    /**
     * Lenient parsing tolerates slightly malformed JSON, and serializeNulls keeps null fields when
     * Gson writes a body.
     */
    private val gson = GsonBuilder().setLenient().serializeNulls().create()

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        val interceptor = HttpLoggingInterceptor()
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
        return interceptor
    }

    private fun createOkHttpClient(): OkHttpClient {
        // This is the only spec passed, so connections are limited to TLS 1.2.
        val spec = ConnectionSpec
            .Builder(ConnectionSpec.MODERN_TLS)
            .tlsVersions(TlsVersion.TLS_1_2)
            .allEnabledCipherSuites()
            .build()
        return OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .addNetworkInterceptor(createLoggingInterceptor())
            .addInterceptor(createLoggingInterceptor())
            .connectionSpecs(Collections.singletonList(spec))
            .build()
    }

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(ApiConfig.baseUrl)
            .build()
    }

    fun getService() = service

    /**
     * Built when the instance is created, so it must stay declared after timeout and gson, because
     * Kotlin runs initializers in order.
     */
    private var service: ServiceEndPoint = getRetrofit().create(ServiceEndPoint::class.java)

    companion object {
        // Default lazy is synchronized, so all threads share one instance.
        private val instance: Lazy<HttpManager> = lazy {
            HttpManager()
        }

        fun getInstance() = instance.value
    }
}
