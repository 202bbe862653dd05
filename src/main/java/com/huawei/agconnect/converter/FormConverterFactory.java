/*
 * Supplies converters that send an outgoing request as a form body built from its annotated
 * fields, and that read a JSON response body into the requested class.
 */
package com.huawei.agconnect.converter;

import com.huawei.agconnect.https.Converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class FormConverterFactory extends Converter.ConverterFactory {
    @Override
    public <F> Converter<F, RequestBody> createRequestConverter() {
        return new FormRequestConverter<>();
    }

    @Override
    public <T> Converter<ResponseBody, T> createResponseConverter(Class<T> type) {
        return new JsonResponseConverter<>(type);
    }
}
