package com.meta.android.mpg.mix.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Turns any value into an org.json value: strings, numbers and booleans stay as they are,
 * characters and enums become strings, maps become JSONObject, collections and arrays become
 * JSONArray, and other objects go through ReflectiveSerializer.
 */
public final class ValueSerializer {

    private static final ObjectSerializer OBJECT_SERIALIZER = new ReflectiveSerializer();

    private ValueSerializer() {
    }

    /**
     * @return the JSON value, or null for null
     */
    @SneakyThrows
    public static Object serialize(Object value) {
        // These are returned as they are, so an existing JSONObject or JSONArray is not copied.
        if (value == null || value instanceof JSONObject || value instanceof JSONArray
                || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            // Null values are left out, as ReflectiveSerializer leaves out null fields.
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf. For example, 1 becomes "1" and a null key
                // becomes "null".
                object.put(String.valueOf(entry.getKey()), serialize(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                // Null elements become JSONObject.NULL so that later items keep their positions,
                // unlike map values.
                array.put(toElement(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(toElement(Array.get(value, i)));
            }
            return array;
        }
        if (OBJECT_SERIALIZER.accepts(value.getClass())) {
            // The serializer gives a map of already serialized field values.
            return serialize(OBJECT_SERIALIZER.serialize(value));
        }
        // Anything not handled above is written as its toString() text.
        return value.toString();
    }

    private static Object toElement(Object item) {
        Object element = serialize(item);
        return element == null ? JSONObject.NULL : element;
    }
}
