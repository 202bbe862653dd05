package com.huawei.agconnect.converter;

import java.io.IOException;

import com.huawei.agconnect.https.Converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;

/**
 * Serializes the request object with JsonSerializer into a body typed application/json with UTF-8.
 */
public class JsonRequestConverter<Request> implements Converter {

    private static final MediaType JSON_MEDIA_TYPE = MediaType
            .get("application/json; charset=UTF-8");

    @Override
    public Object convert(Object data) throws IOException {
        // An object of the wrong type fails here with ClassCastException.
        return toRequestBody((Request) data);
    }

    /**
     * To request body.
     *
     * @param value the value
     * @return the request body
     * @throws IOException the io exception
     */
    public RequestBody toRequestBody(Request value) throws IOException {
        // If serialization throws JSONException, the call fails with an IOException.
        String json;
        try {
            json = JsonSerializer.toJson(value);
        } catch (JSONException ex) {
            throw new IOException("the request is not json", ex);
        }
        return RequestBody.create(JSON_MEDIA_TYPE, json);
    }
}
