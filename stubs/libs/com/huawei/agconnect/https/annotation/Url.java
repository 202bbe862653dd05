// Stand-in for AGConnect's request URL annotation (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.https.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The address a request class is sent to, e.g. "http://agcgw/some/path": the gateway
 * interceptor maps "http://agcgw" to the configured server.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Url {
    String value();
}
