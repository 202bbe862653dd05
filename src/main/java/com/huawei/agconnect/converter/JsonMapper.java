/*
 * Builds objects from JSON text by reflection. fromJson creates the target through its no-argument
 * constructor, then walks the class and its superclasses. Each field whose name, or else whose
 * JsonAlias value, is a key in the JSON has that value's text passed to parseValue. parseValue
 * chooses a branch by the field's declared generic type: collections, maps and arrays are filled
 * element by element by recursing into parseValue, and everything else goes to parseScalar.
 * parseScalar converts primitives and strings, and recurses into fromJson for nested objects.
 * Values pass between these methods as strings and are re-parsed at each level.
 */
package com.huawei.agconnect.converter;

import android.text.TextUtils;

import com.huawei.agconnect.https.TypeUtils;
import com.huawei.agconnect.https.annotation.JsonAlias;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonMapper {
    static <T> T fromJson(String json, Class<T> type) throws JSONException, IllegalAccessException, InstantiationException {
        // The target needs an accessible no-argument constructor; otherwise InstantiationException
        // or IllegalAccessException reaches the caller.
        T result = type.newInstance();

        Field[] fields;
        JSONObject jsonObj;
        Class<?> clas = type;
        // Text that is not a JSON object throws JSONException before any field is filled.
        jsonObj = new JSONObject(json);

        // walk the class and its superclasses, filling every field found in the json
        do {
            fields = clas.getDeclaredFields();
            if (fields.length > 0) {
                for (final Field f : fields) {
                    String key = f.getName();
                    // The field name is tried first and the alias only when the name is absent, so
                    // a key matching the field name wins over the alias.
                    if (!jsonObj.has(key)) {

                        if (f.isAnnotationPresent(JsonAlias.class)) {
                            JsonAlias na = f.getAnnotation(JsonAlias.class);
                            key = na.value();
                        }

                    }

                    // A field found under neither name keeps whatever value the constructor gave
                    // it.
                    if (jsonObj.has(key)) {
                        if (!f.isAccessible()) {
                            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                @Override
                                public Object run() {
                                    f.setAccessible(true);
                                    return null;
                                }
                            });
                        }

                        // optString turns any JSON value into text. Nested objects and arrays
                        // become their JSON text, and a JSON null becomes the text "null", which
                        // parseValue and parseScalar check for.
                        String fvalue = jsonObj.optString(key);
                        Type typeExtension = f.getGenericType();
                        Object param = parseValue(fvalue, typeExtension);
                        // A null result leaves the field unchanged. This happens for empty text,
                        // for null where a collection, map or array is declared, and for a null
                        // nested object.
                        if (param != null) {
                            f.set(result, param);
                        }
                    }
                }
            }
            // Subclass fields are filled before superclass fields, and the walk stops before
            // Object.
            clas = clas.getSuperclass();
        } while (clas != Object.class);

        return result;
    }

    /**
     * Returns null for empty text, and for a JSON null where a collection, map or array is declared. Otherwise the declared type picks the branch, with Collection
     * checked before Map and arrays.
     */
    private static Object parseValue(String json, Type typeExtension) throws IllegalAccessException, JSONException, InstantiationException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Object result;
        // The raw class decides the branch, while the full generic type is kept so element and
        // value types can be read.
        Class<?> clas = TypeUtils.getRawType(typeExtension);
        if ("null".equals(json) && (JsonMapper.isCollection(clas) || JsonMapper.isMap(clas) || clas.isArray())) {
            return null;
        }

        if (JsonMapper.isCollection(clas)) {
            result = JsonMapper.instantiate(clas);
            // The field must be declared with a type argument, e.g. List<String>; its first
            // argument is the type each element is parsed to.
            Type item = ((ParameterizedType) typeExtension)
                    .getActualTypeArguments()[0];

            JSONArray array = new JSONArray(json);
            // Each element is read back as text, so [1,"a"] read into a List<Integer> gives 1 and
            // then 0, because "a" fails as a number.
            for (int i = 0, count = array.length(); i < count; ++i) {
                ((Collection<Object>) result).add(parseValue(array.optString(i), item));
            }

        } else if (JsonMapper.isMap(clas)) {

            result = JsonMapper.instantiate(clas);
            // Index 1 of a Map<K,V> declaration is the value type. Keys are stored as the JSON key
            // strings.
            Type value = ((ParameterizedType) typeExtension)
                    .getActualTypeArguments()[1];
            JSONObject jo = new JSONObject(json);
            Iterator<String> iterator = jo.keys();
            while (iterator.hasNext()) {
                String s = iterator.next();
                Object item = parseValue(jo.optString(s), value);
                ((Map<String, Object>) result).put(s, item);
            }

        } else if (clas.isArray()) {
            // The component type drives each element's parse, and Array.set unboxes results such
            // as an Integer into an int[].
            Class<?> item = clas.getComponentType();
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();
            result = Array.newInstance(item, length);
            for (int i = 0; i < length; ++i) {
                Array.set(result, i, parseValue(jsonArray.optString(i),
                        item));
            }
        } else {
            // Everything else, including nested objects, is handled as a single value.
            result = JsonMapper.parseScalar(json, clas);
        }
        return result;
    }

    /**
     * Treats the text "null", as produced for a JSON null, the same as empty text.
     */
    private static boolean isNullOrEmpty(String value) {
        return "null".equals(value) || TextUtils.isEmpty(value);
    }

    /**
     * Text that fails to parse as a number becomes zero instead of an error. A boolean is true
     * only for "true", in any letter case. Any other type is parsed as a nested object, and is
     * left unset when the value is null.
     */
    private static Object parseScalar(String value, final Type clas) throws IllegalAccessException, JSONException, InstantiationException {
        Object result;
        Class<?> clasA = TypeUtils.getRawType(clas);

        if (JsonMapper.isInt(clasA)) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                result = 0;
            }
        } else if (JsonMapper.isDouble(clasA)) {
            try {
                result = Double.parseDouble(value);
            } catch (NumberFormatException ignored) {
                result = 0.0;
            }
        } else if (JsonMapper.isFloat(clasA)) {
            try {
                result = Float.parseFloat(value);
            } catch (NumberFormatException ignored) {
                result = 0.0f;
            }
        } else if (JsonMapper.isBoolean(clasA)) {
            // Boolean.parseBoolean never throws, so no fallback is needed; "1" gives false.
            result = Boolean.parseBoolean(value);
        } else if (JsonMapper.isLong(clasA)) {
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException ignored) {
                result = 0L;
            }
        } else if (JsonMapper.isString(clasA)) {
            // Only the text "null" reaches here as a null value, because empty text is filtered in
            // parseValue. It becomes "", so a String field present as null in the JSON is set to
            // an empty string rather than left unset.
            result = JsonMapper.isNullOrEmpty(value) ? "" : String
                    .valueOf(value);
        } else {
            // Nested object text goes back through fromJson with the raw class, so a nested class
            // also needs a no-argument constructor.
            result = JsonMapper.isNullOrEmpty(value) ? null : JsonMapper.fromJson(value, clasA);
        }

        return result;
    }

    private static boolean isString(Class<?> item) {
        return item == String.class;
    }

    private static boolean isLong(Class<?> item) {
        return item == long.class || item == Long.class;
    }

    private static boolean isBoolean(Class<?> item) {
        return item == boolean.class || item == Boolean.class;
    }

    private static boolean isDouble(Class<?> item) {
        return item == double.class || item == Double.class;
    }

    private static boolean isFloat(Class<?> item) {
        return item == float.class || item == Float.class;
    }

    private static boolean isInt(Class<?> item) {
        return item == int.class || item == Integer.class;
    }

    /**
     * Matches any Collection type, so declared types such as ArrayList or Set also take the
     * collection branch.
     */
    private static boolean isCollection(Class<?> clas) {
        return Collection.class.isAssignableFrom(clas);
    }

    private static boolean isMap(Class<?> clas) {
        return Map.class.isAssignableFrom(clas);
    }

    /**
     * Only the List, Set and Map interfaces map to ArrayList, HashSet and HashMap. Any other
     * interface, such as Collection or Queue, throws JSONException, and a concrete class needs an
     * accessible no-argument constructor.
     */
    private static Object instantiate(Class<?> clas) throws IllegalAccessException, InstantiationException, JSONException {
        Object result;

        if (clas.isInterface()) {
            if (clas.equals(List.class)) {
                result = ArrayList.class.newInstance();
            } else if (clas.equals(Set.class)) {
                result = HashSet.class.newInstance();
            } else if (clas.equals(Map.class)) {
                result = HashMap.class.newInstance();
            } else {
                throw new JSONException("the type of "
                        + clas + "cannot be interface");
            }
        } else {
            result = clas.newInstance();
        }
        return result;
    }
}
