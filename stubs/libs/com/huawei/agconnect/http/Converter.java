// Stand-in for AGConnect's http Converter (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.http;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Turns a value of one type into another: a request object into a body, a body into an object.
 */
public interface Converter<F, T> {
    T convert(F value) throws IOException;

    /**
     * Makes the converters of one wire format.
     */
    abstract class ConverterFactory {
        public abstract <F> Converter<F, RequestBody> createRequestConverter();

        public abstract <T> Converter<ResponseBody, T> createResponseConverter(Class<T> type);
    }
}
