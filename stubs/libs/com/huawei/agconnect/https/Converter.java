// Stand-in for AGConnect's https Converter (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.https;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The https flavour of the http Converter: its factories can be used wherever an http
 * ConverterFactory is expected.
 */
public interface Converter<F, T> extends com.huawei.agconnect.http.Converter<F, T> {

    abstract class ConverterFactory extends com.huawei.agconnect.http.Converter.ConverterFactory {
        @Override
        public abstract <F> Converter<F, RequestBody> createRequestConverter();

        @Override
        public abstract <T> Converter<ResponseBody, T> createResponseConverter(Class<T> type);
    }
}
