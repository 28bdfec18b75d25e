package com.meta.android.mpg.mix.json;

import java.lang.reflect.Type;

/**
 * Rebuilds an object of an accepted type from a parsed JSON value.
 */
public interface ObjectDeserializer {

    /**
     * ValueDeserializer calls this only with a JSONObject payload and a class that accepts()
     * returned true for.
     */
    Object deserialize(Object payload, Type type);

    boolean accepts(Class<?> type);
}
