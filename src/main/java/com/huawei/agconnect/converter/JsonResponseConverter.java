/*
 * Reads a whole response body as text and maps it onto an instance of the class given at
 * construction, using JsonMapper. A null body and each mapping exception that JsonMapper declares
 * are reported as IOException, so callers handle one exception type.
 */
package com.huawei.agconnect.converter;

import java.io.IOException;

import com.huawei.agconnect.https.Converter;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class JsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Class<T> type;

    /**
     * Instantiates a new json response converter.
     *
     * @param type the type
     */
    public JsonResponseConverter(Class<T> type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            throw new IOException("responseBody is null");
        }
        // string() reads the entire body into memory and consumes it, so the body can't be read a
        // second time.
        String json = responseBody.string();
        try {
            // The class must be one JsonMapper can instantiate, meaning a concrete class with a
            // no-argument constructor.
            return JsonMapper.fromJson(json, this.type);
        } catch (JSONException ignored) {
            throw new IOException("the response is not json");
        } catch (IllegalAccessException ex) {
            throw new IOException("IllegalAccessException:", ex);
        } catch (InstantiationException ex) {
            throw new IOException("InstantiationException", ex);
        }
    }
}
