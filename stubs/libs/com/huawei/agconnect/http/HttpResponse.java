// Stand-in for AGConnect's HttpResponse (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The server's answer: its code, message and body text (read once, kept).
 */
public class HttpResponse {
    private final int code;
    private final String message;
    private final String body;
    private final MediaType contentType;

    HttpResponse(Response response) throws IOException {
        code = response.code();
        message = response.message();
        ResponseBody responseBody = response.body();
        contentType = responseBody == null ? null : responseBody.contentType();
        body = responseBody == null ? null : responseBody.string();
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String readBodyString() {
        return body;
    }

    /**
     * The body turned into the given class by the factory's response converter; null when the
     * body cannot be read.
     */
    public <T> T readBody(Class<T> type, Converter.ConverterFactory factory) {
        if (body == null) {
            return null;
        }
        try {
            return factory.createResponseConverter(type).convert(ResponseBody.create(contentType, body));
        } catch (IOException e) {
            return null;
        }
    }
}
