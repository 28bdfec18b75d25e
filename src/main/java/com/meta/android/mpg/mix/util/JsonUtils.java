/*
 * Converts objects to JSON text and back: toJson hands the object to ValueSerializer and prints
 * the result, and fromJson reads any JSON value with JSONTokener before ValueDeserializer maps it
 * onto the requested class.
 */
package com.meta.android.mpg.mix.util;

import com.meta.android.mpg.mix.json.ValueDeserializer;
import com.meta.android.mpg.mix.json.ValueSerializer;

import org.json.JSONObject;
import org.json.JSONTokener;

import lombok.SneakyThrows;

/**
 * JSON text for beans, collections and maps, through the project's json package.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        Object value = ValueSerializer.serialize(object);
        if (value == null) {
            return "null";
        }
        // A bare string result is quoted and escaped, e.g. ab becomes "ab", so the output stays
        // valid JSON.
        return value instanceof String ? JSONObject.quote((String) value) : value.toString();
    }

    /**
     * Malformed JSON is rethrown unchecked.
     */
    @SneakyThrows
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<T> clazz) {
        Object value = new JSONTokener(json).nextValue();
        return (T) ValueDeserializer.deserialize(value, clazz);
    }
}
