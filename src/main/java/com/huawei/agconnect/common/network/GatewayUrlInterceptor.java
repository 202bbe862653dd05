package com.huawei.agconnect.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.ServicesConfig;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GatewayUrlInterceptor {

    static Interceptor interceptor = new Interceptor()
    {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request outbounding = request;

            // If the url is http://agcgw/*, then use the backend server address we map!
            String origin = request.url().scheme() + "://" + request.url().host();
            String newDomain = urlMappings.get(origin);

            if (!TextUtils.isEmpty(newDomain)) {
                String newUrl = request.url().toString().replace(origin, newDomain);
                HttpUrl.get(newUrl).newBuilder().scheme("https");
                outbounding = request.newBuilder()
                        .url(newUrl)
                        .build();
            }

            return chain.proceed(outbounding);
        }
    };

    private static HashMap<String, String> urlMappings = new HashMap<>();

    public static void configureGatewayUrl(Context context)
    {
        ServicesConfig options = ServicesConfig.fromContext(context);
        String url = options.getString("agcgw/url");

        if (TextUtils.isEmpty(url))
        {
            throw new InvalidParameterException("url is null");
        }

        GatewayUrlInterceptor.addUrlMapping("http://agcgw", url, true);
    }

    public static final void addUrlMapping(String origin, String newDomain, boolean tlsOver)
    {
        // The scheme is prepended here, so newDomain is expected as a bare host such as
        // example.com.
        urlMappings.put(origin, (tlsOver ? "https://" : "http://") + newDomain);
    }
}
