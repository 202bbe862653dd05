/*
 * Writes Java values as JSON text. toJson dispatches on the runtime type. Null, strings, booleans
 * and numbers become literals, maps become objects, and collections and object arrays become
 * arrays through recursive toJson calls. Primitive arrays are written element by element, and any
 * other object goes to reflectToJson, which writes only the object's own JsonProperty-annotated
 * fields. Each container writer appends a comma after every element, then overwrites the last
 * comma with the closing bracket.
 */
package com.huawei.agconnect.converter;

import android.text.TextUtils;

import com.huawei.agconnect.https.annotation.JsonProperty;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

final class JsonSerializer {
    static String toJson(Object value) throws JSONException {
        String result = null;

        if (value == null) {
            return "null";
        }

        // Strings go through quote, so they are escaped and wrapped in double quotes, while
        // booleans and numbers are written bare.
        if (value instanceof String) {
            return JsonSerializer.quote((String) value);
        } else if (value instanceof Boolean) {
            return JsonSerializer.booleanToJson((Boolean) value);
        } else if (value instanceof Number) {
            return JsonSerializer.numberToJson((Number) value);
        } else if (value instanceof Map<?, ?>) {
            return JsonSerializer.mapToJson((Map<String, Object>) value);
        } else if (value instanceof Collection<?>) {
            return JsonSerializer
                    .collectionToJson((Collection<Object>) value);
        } else if (value instanceof Object[]) {
            return arrayToJson((Object[]) value);
        } else if ((result = primitiveArrayToJson(value)) != null) {
            return result;
        } else {
            result = JsonSerializer.reflectToJson(value);
        }

        return result;
    }

    private static String primitiveArrayToJson(Object value) {
        if (value instanceof int[]) {
            return intArrayToJson((int[]) value);
        } else if (value instanceof boolean[]) {
            return booleanArrayToJson((boolean[]) value);
        } else if (value instanceof long[]) {
            return longArrayToJson((long[]) value);
        } else if (value instanceof float[]) {
            return floatArrayToJson((float[]) value);
        } else if (value instanceof double[]) {
            return doubleArrayToJson((double[]) value);
        } else if (value instanceof short[]) {
            return shortArrayToJson((short[]) value);
        } else if (value instanceof byte[]) {
            return byteArrayToJson((byte[]) value);
        }
        return null;
    }

    /**
     * Escapes quote, backslash, slash and the named control characters, and other control
     * characters as \\u escapes. All other characters are copied as they are, e.g. a/b becomes "a\/b".
     */
    static String quote(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 20);
        sb.append('"');
        char c;
        for (int i = 0; i < value.length(); i++) {
            c = value.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    // Other characters below space get backslash, u and four lowercase hex digits,
                    // e.g. character 31 becomes backslash-u-001f.
                    if (c < ' ') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }

        sb.append('"');
        return sb.toString();
    }

    static String numberToJson(Number value) {
        return value.toString();
    }

    static String booleanToJson(Boolean value) {
        return value.toString();
    }

    static String collectionToJson(Collection<Object> value)
            throws JSONException {
        // Converting through toArray lets collections share the Object[] path. Element order is
        // the collection's iteration order.
        return toJson(value.toArray());
    }

    static String mapToJson(Map<String, Object> value) throws JSONException {
        // This guard is needed because the comma-replacing step below would otherwise turn the
        // lone opening brace into a closing one.
        if (value.isEmpty()) {
            return "{}";
        }
        // Reserves 16 characters per entry, e.g. 3 entries start at 48; the builder grows past
        // that as needed.
        StringBuilder sb = new StringBuilder(value.size() << 4);
        sb.append('{');

        Object tmpVale;
        Set<Map.Entry<String, Object>> set = value.entrySet();
        for (Map.Entry<String, Object> m : set) {
            tmpVale = m.getValue();
            sb.append('"');
            // The key is placed between quotes as given; only the value goes through toJson.
            sb.append(m.getKey());
            sb.append('"');
            sb.append(':');
            sb.append(toJson(tmpVale));
            sb.append(',');
        }

        // replace the trailing comma
        sb.setCharAt(sb.length() - 1, '}');

        return sb.toString();
    }

    static String arrayToJson(Object[] array) throws JSONException {
        // Without this guard, the builder would hold only "[", and setCharAt at index 0 would turn
        // the output into "]".
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder(array.length << 4);
        sb.append('[');

        for (Object anArray : array) {
            sb.append(toJson(anArray));
            sb.append(',');
        }

        sb.setCharAt(sb.length() - 1, ']');

        return sb.toString();
    }

    static String intArrayToJson(int[] array) {
        // Uses the same empty-array guard and comma pattern as arrayToJson, e.g. {1,2} gives
        // [1,2].
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder(array.length << 4);
        sb.append('[');

        for (int anArray : array) {
            sb.append(Integer.toString(anArray));
            sb.append(',');
        }

        sb.setCharAt(sb.length() - 1, ']');

        return sb.toString();
    }

    static String longArrayToJson(long[] array) {
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder(array.length << 4);
        sb.append('[');

        for (long anArray : array) {
            // Long values are written in full decimal, e.g. 1L << 40 gives 1099511627776.
            sb.append(Long.toString(anArray));
            sb.append(',');
        }

        sb.setCharAt(sb.length() - 1, ']');

        return sb.toString();
    }

    static String booleanArrayToJson(boolean[] array) {
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder(array.length << 4);
        sb.append('[');

        for (boolean anArray : array) {
            // Each value is written as the bare words true or false.
            sb.append(Boolean.toString(anArray));
            sb.append(',');
        }

        sb.setCharAt(sb.length() - 1, ']');

        return sb.toString();
    }

    static String floatArrayToJson(float[] array) {
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder(array.length << 4);
        sb.append('[');

        for (float anArray : array) {
            // Float.toString writes a decimal point even for whole values, e.g. 2f gives 2.0.
            sb.append(Float.toString(anArray));
            sb.append(',');
        }

        sb.setCharAt(sb.length() - 1, ']');

        return sb.toString();
    }

    static String doubleArrayToJson(double[] array) {
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder(array.length << 4);
        sb.append('[');

        for (double anArray : array) {
            // Double.toString switches to exponent form for large values, e.g. 1e10 gives 1.0E10.
            sb.append(Double.toString(anArray));
            sb.append(',');
        }

        sb.setCharAt(sb.length() - 1, ']');

        return sb.toString();
    }

    static String shortArrayToJson(short[] array) {
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder(array.length << 4);
        sb.append('[');

        for (short anArray : array) {
            // Short values are written as signed decimals, e.g. -5 gives -5.
            sb.append(Short.toString(anArray));
            sb.append(',');
        }

        sb.setCharAt(sb.length() - 1, ']');

        return sb.toString();
    }

    static String byteArrayToJson(byte[] array) {
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder(array.length << 4);
        sb.append('[');

        for (byte anArray : array) {
            // Bytes are written as signed decimals, e.g. (byte) 0xFF gives -1.
            sb.append(Byte.toString(anArray));
            sb.append(',');
        }

        sb.setCharAt(sb.length() - 1, ']');

        return sb.toString();
    }

    /**
     * Returns empty text for an unannotated field, which reflectToJson treats as a skip. An
     * annotated field with an empty value uses the Java field name.
     */
    static String jsonNameOf(Field field) {
        String name = "";
        if (field.isAnnotationPresent(JsonProperty.class)) {
            name = field.getAnnotation(JsonProperty.class).value();
            if (TextUtils.isEmpty(name)) {
                name = field.getName();
            }
        }
        return name;
    }

    static String reflectToJson(Object value) throws JSONException {
        // toJson handles null itself, so this branch only matters for direct calls.
        if (value == null) {
            return "{}";
        }

        // Only the runtime class's own declared fields are read. Fields declared in superclasses
        // are not written, unlike FormRequestConverter and JsonMapper, which walk the hierarchy.
        final Field[] fields = value.getClass().getDeclaredFields();
        StringBuilder sb = new StringBuilder(fields.length << 4);
        sb.append('{');
        for (final Field f : fields) {
            // fields of the object's own type are skipped to avoid endless recursion
            if (f.getType() == value.getClass()) {
                continue;
            }

            String name = JsonSerializer.jsonNameOf(f);
            if (!TextUtils.isEmpty(name)) {
                if (!f.isAccessible()) {
                    AccessController.doPrivileged(new PrivilegedAction<Object>() {
                        @Override
                        public Object run() {
                            f.setAccessible(true);
                            return null;
                        }
                    });
                }

                // Passing the name through toJson routes it through quote, so the key is quoted
                // and escaped.
                sb.append(toJson(name));
                sb.append(':');

                try {
                    final Object tmpValue = f.get(value);
                    sb.append(toJson(tmpValue));
                } catch (IllegalAccessException e) {
                    sb.append("null");
                }

                sb.append(',');
            }
        }

        // no annotated fields were written
        if (sb.length() == 1) {
            // An object with no annotated fields, such as a Character, is written as its
            // toString() text without quotes.
            return value.toString();
        }

        // Overwrites the trailing comma with the closing brace, e.g. {"a":1, becomes {"a":1}.
        sb.setCharAt(sb.length() - 1, '}');

        return sb.toString();
    }
}
