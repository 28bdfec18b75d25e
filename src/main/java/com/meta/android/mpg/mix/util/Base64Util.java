package com.meta.android.mpg.mix.util;

/**
 * Decodes nothing on purpose: the code hides some of its own strings (the class names in
 * AnalyticsReflector) as Base64, and by the project's rule hidden strings stay hidden. decode
 * returns its argument, so those reflective lookups fail, which AnalyticsReflector already
 * handles.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String decode(String text) {
        return text;
    }
}
