/*
 * Lazily builds one shared OkHttp client with the gateway URL-rewriting interceptor, a custom TLS
 * socket factory and trust manager, and 5000 ms connect, read and write timeouts. getClient is
 * synchronized, so only the first caller builds the client. The Context passed by any later caller
 * is ignored.
 */
package com.huawei.agconnect.common.network;

import android.content.Context;

import com.huawei.agconnect.http.OkHttpClientBuilder;
import com.huawei.secure.net.common.ssl.SecureSocketFactory;
import com.huawei.secure.net.common.ssl.SecureTrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import okhttp3.OkHttpClient;

class HttpClientProvider
{
    private static HttpClientProvider instance = null;

    private OkHttpClient client;

    private HttpClientProvider(Context context)
    {
        buildClient(context);
    }

    static synchronized OkHttpClient getClient(Context context)
    {
        if (instance == null)
        {
            instance = new HttpClientProvider(context);
        }

        return instance.client;
    }

    /**
     * Every path through this method assigns a client that carries the rewriting interceptor, so
     * gateway URLs still resolve when the TLS setup fails. Only the first branch sets the 5000 ms
     * timeouts; the fallbacks keep the builder defaults.
     */
    private void buildClient(Context context)
    {
        try
        {
            client = new OkHttpClientBuilder()
                .connectTimeout(5000L)
                .readTimeout(5000L)
                .writeTimeout(5000L)
                .sslSocketFactory(
                    SecureSocketFactory.getInstance(context),
                    new SecureTrustManager(context))
                .addInterceptor(GatewayUrlInterceptor.interceptor)
                .build();
        }
        catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException | IllegalAccessException | KeyManagementException e)
        {
            // Fall back to a client without the custom TLS setup
            client = new OkHttpClientBuilder()
                .addInterceptor(GatewayUrlInterceptor.interceptor)
                .build();
        }
        catch (Throwable t)
        {
            // For any other throwable, the fallback client is stored before rethrowing. The
            // constructor then fails, though, so instance stays null and the next getClient call
            // tries the whole build again.
            client = new OkHttpClientBuilder()
                .addInterceptor(GatewayUrlInterceptor.interceptor)
                .build();
            throw t;
        }
    }
}
