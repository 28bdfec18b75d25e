package com.meta.android.mpg.mix.json;

/**
 * Turns an object of an accepted type into a JSON-ready value.
 */
public interface ObjectSerializer {

    /**
     * ValueSerializer serializes the result again, so it does not need to be org.json values
     * already.
     */
    Object serialize(Object object);

    boolean accepts(Class<?> type);
}
