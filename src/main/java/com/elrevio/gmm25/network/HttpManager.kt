package com.elrevio.gmm25.network

import com.google.a.g_2
import g.a.a.h_2
import g.s
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.af
import okhttp3.k
import okhttp3.x

class HttpManager {

    private val timeout = 10L
    private val gson = g_2().b().a().c()

    private fun createLoggingInterceptor(): okhttp3.a.a_2 {
        val interceptor = okhttp3.a.a_2()
        interceptor.a(okhttp3.a.a_2.a_3.BASIC)
        return interceptor
    }

    private fun createOkHttpClient(): x {
        val spec = k
            .a_2(k.b)
            .a(af.TLS_1_2)
            .a()
            .b()
        return x.a_2()
            .b(timeout, TimeUnit.SECONDS)
            .c(timeout, TimeUnit.SECONDS)
            .d(timeout, TimeUnit.SECONDS)
            .b(createLoggingInterceptor())
            .a(createLoggingInterceptor())
            .a(Collections.singletonList(spec))
            .a()
    }

    private fun getRetrofit(): s {
        val builder = s.a_2()
            .a(createOkHttpClient())
            .a(g.b.a.a_2.a(gson))
            .a(h_2.a())
            .a(ApiConfig.baseUrl)
            .a()
        return builder
    }

    fun getService() = service

    private var service: ServiceEndPoint = getRetrofit().a(ServiceEndPoint::class.java)

    companion object {
        private val instance: Lazy<HttpManager> = lazy {
            HttpManager()
        }

        fun getInstance() = instance.value
    }
}
