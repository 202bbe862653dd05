/*
 * Turns a request object into a URL-encoded form body. toRequestBody walks the object's class and
 * each superclass below Object, and each field carrying JsonProperty becomes one form entry.
 * addFormField picks the entry name, and toFormValue reads the field by reflection and renders it
 * as text. Null values of the simple types are replaced by defaults, and other types are sent as
 * JSON text from JsonSerializer. A field whose read or serialization fails is left out of the body
 * without an error.
 */
package com.huawei.agconnect.converter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import com.huawei.agconnect.https.Converter;
import com.huawei.agconnect.https.annotation.JsonProperty;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;

public class FormRequestConverter<HttpsRequest> implements Converter {

    @Override
    public Object convert(Object data) throws IOException {
        return toRequestBody((HttpsRequest) data);
    }

    /**
     * To request body.
     *
     * @param value the value
     * @return the request body
     */
    public RequestBody toRequestBody(HttpsRequest value) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null request throws NullPointerException here.
        Class<?> thisClass = value.getClass();

        // collect annotated fields of the class and its superclasses
        do {
            final Field[] fields = thisClass.getDeclaredFields();

            if (fields.length > 0) {

                for (final Field f : fields) {
                    if (f.isAnnotationPresent(JsonProperty.class)) {
                        addFormField(f, builder, value);
                    }
                }

            }
            // The loop stops before Object, so Object's own fields are never scanned. Subclass
            // fields are added before superclass fields, which sets the order of the form entries.
            thisClass = thisClass.getSuperclass();
        } while (thisClass != Object.class);

        return builder.build();
    }

    private void addFormField(Field f, FormBody.Builder builder, HttpsRequest value) {
        try {
            JsonProperty p = f.getAnnotation(JsonProperty.class);
            String name = p.value();
            // An annotation with an empty value falls back to the Java field name, e.g.
            // @JsonProperty("") on userId sends the entry as userId.
            if (name == null || name.isEmpty()) {
                name = f.getName();
            }

            // If reading or serializing throws, the exception is swallowed below and no entry is
            // added for this field.
            String fv = toFormValue(f, value);
            builder.add(name, fv);
        } catch (IllegalAccessException | JSONException ignored) {

        }
    }

    private String toFormValue(Field f, HttpsRequest value) throws IllegalAccessException, JSONException {
        // Private fields can only be read by reflection after they are made accessible.
        if (!f.isAccessible()) {
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                @Override
                public Object run() {
                    f.setAccessible(true);
                    return null;
                }
            });
        }
        Class<?> fclass = f.getType();
        Object fValue = f.get(value);
        // Boxed nulls are sent as "0" for numbers and as "false" for Boolean, so a null simple
        // field still yields an entry.
        if (isInt(fclass)) {
            return fValue != null ? String.valueOf(fValue) : "0";

        } else if (isFloatingPoint(fclass)) {

            return fValue != null ? String.valueOf(fValue) : "0";

        } else if (isBoolean(fclass)) {
            return fValue == null ? "false" : String.valueOf(fValue);

        } else if (isLong(fclass)) {

            return fValue != null ? String.valueOf(fValue) : "0";
        } else if (fclass == String.class) {
            // A null String is sent as the four-letter text "null", not as an empty value.
            return fValue == null ? "null" : String.valueOf(fValue);
        } else {
            // Any other type, including collections and nested objects, is sent as its JSON text,
            // e.g. a List of 1 and 2 becomes [1,2].
            return JsonSerializer.toJson(f.get(value));
        }
    }

    private static boolean isLong(Class<?> item) {
        return item == long.class || item == Long.class;
    }

    private static boolean isBoolean(Class<?> item) {
        return item == boolean.class || item == Boolean.class;
    }

    private static boolean isFloatingPoint(Class<?> item) {
        return item == double.class || item == Double.class || item == float.class
                || item == Float.class;
    }

    private static boolean isInt(Class<?> item) {
        return item == int.class || item == Integer.class;
    }
}
