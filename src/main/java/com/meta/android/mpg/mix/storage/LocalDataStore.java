/*
 * Stores the localData string from a login result in Prefs under one fixed key, through one lazily
 * created instance bound to the application context.
 */
package com.meta.android.mpg.mix.storage;

import android.content.Context;

import com.meta.android.mpg.mix.util.Prefs;

/**
 * Keeps the opaque localData value the server returns with a login result, in Prefs.
 */
public class LocalDataStore {
    private static final String KEY_LOCAL_DATA = "meta_local_data";

    /**
     * volatile plus the double-checked lock in getInstance publish one instance to every thread;
     * context arguments on later calls are ignored.
     */
    private static volatile LocalDataStore instance;
    private final Context context;

    private LocalDataStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocalDataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalDataStore.class) {
                if (instance == null) {
                    instance = new LocalDataStore(context);
                }
            }
        }
        return instance;
    }

    public void save(String value) {
        Prefs.putString(context, KEY_LOCAL_DATA, value);
    }
}
