// Stand-in for AGConnect's HttpRequest (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.http;

import com.huawei.agconnect.https.annotation.Url;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request object on its way to the server. Its class names the address with {@link Url}.
 * A BodyRequest is POSTed with the body its converter makes; a PlainRequest is a GET.
 */
public abstract class HttpRequest {
    protected final Object request;

    HttpRequest(Object request) {
        this.request = request;
    }

    String url() throws IOException {
        Url url = request == null ? null : request.getClass().getAnnotation(Url.class);
        if (url == null) {
            throw new IOException("the request class names no @Url");
        }
        return url.value();
    }

    abstract Request build() throws IOException;

    public static class BodyRequest<T> extends HttpRequest {
        private final Converter.ConverterFactory factory;

        public BodyRequest(T request, Converter.ConverterFactory factory) {
            super(request);
            this.factory = factory;
        }

        @Override
        Request build() throws IOException {
            Converter<T, RequestBody> converter = factory.createRequestConverter();
            @SuppressWarnings("unchecked")
            RequestBody body = converter.convert((T) request);
            return new Request.Builder().url(url()).post(body).build();
        }
    }

    public static class PlainRequest<T> extends HttpRequest {
        public PlainRequest(T request) {
            super(request);
        }

        @Override
        Request build() throws IOException {
            return new Request.Builder().url(url()).get().build();
        }
    }
}
