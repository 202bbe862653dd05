// Stand-in for AGConnect's OkHttpClientBuilder (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.http;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds an OkHttpClient; timeouts are in milliseconds.
 */
public class OkHttpClientBuilder {
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

    public OkHttpClientBuilder connectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkHttpClientBuilder readTimeout(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkHttpClientBuilder writeTimeout(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkHttpClientBuilder sslSocketFactory(SSLSocketFactory factory, X509TrustManager trustManager) {
        builder.sslSocketFactory(factory, trustManager);
        return this;
    }

    public OkHttpClientBuilder addInterceptor(Interceptor interceptor) {
        builder.addInterceptor(interceptor);
        return this;
    }

    public OkHttpClient build() {
        return builder.build();
    }
}
