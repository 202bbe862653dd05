// Stand-in for AGConnect's JsonProperty annotation (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.https.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is written to a request; the value is its JSON or form name (empty: the
 * field name).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonProperty {
    String value() default "";
}
