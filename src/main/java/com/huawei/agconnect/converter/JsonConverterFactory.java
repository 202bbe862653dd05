/*
 * Supplies converters that serialize an outgoing request to a JSON body and parse a JSON response
 * body into the requested class.
 */
package com.huawei.agconnect.converter;

import com.huawei.agconnect.https.Converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class JsonConverterFactory extends Converter.ConverterFactory {
    @Override
    public <F> Converter<F, RequestBody> createRequestConverter() {
        return new JsonRequestConverter<>();
    }

    @Override
    public <T> Converter<ResponseBody, T> createResponseConverter(Class<T> type) {
        return new JsonResponseConverter<>(type);
    }
}
