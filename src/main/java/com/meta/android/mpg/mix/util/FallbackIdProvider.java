package com.meta.android.mpg.mix.util;

import android.content.Context;

import java.util.UUID;

/**
 * A random id made once and kept in Prefs, for devices that give no usable id.
 */
public final class FallbackIdProvider {

    private static final String KEY = "mpg_fallback_id";

    private FallbackIdProvider() {
    }

    /**
     * Synchronized so that two first calls cannot each create and store a different id. After the
     * first call, the stored id is always returned.
     */
    public static synchronized String getId(Context context) {
        String id = Prefs.getString(context, KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            Prefs.putString(context, KEY, id);
        }
        return id;
    }
}
