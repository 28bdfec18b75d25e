/*
 * Reads and writes single values in the app-private SharedPreferences file "mpg_common". Getters
 * return the given default when the context is null, and setters and remove do nothing in that
 * case. Writes use apply, which updates the in-memory copy at once and writes to disk in the
 * background.
 */
package com.meta.android.mpg.mix.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

    /**
     * A missing key returns defValue. If the key holds a value of another type, SharedPreferences
     * throws ClassCastException; the same holds for the other getters.
     */
    public static int getInt(Context context, String key, int defValue) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE);
            return prefs.getInt(key, defValue);
        }

        return defValue;
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE);
            return prefs.getLong(key, defValue);
        }

        return defValue;
    }

    public static String getString(Context context, String key, String defValue) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE);
            return prefs.getString(key, defValue);
        }

        return defValue;
    }

    /**
     * Removing a key that does not exist leaves the file unchanged.
     */
    public static void remove(Context context, String key) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE);
            prefs.edit().remove(key).apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE);
            return prefs.getBoolean(key, defValue);
        }

        return defValue;
    }

    /**
     * apply returns without waiting for the disk write, so a later get in the same process already
     * sees the new value.
     */
    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE);
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE);
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE);
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE);
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
