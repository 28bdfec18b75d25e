package com.meta.android.mpg.mix.util;

import android.app.Application;
import android.content.Context;

/**
 * The running Application, read from the framework's ActivityThread, so no start-up call is needed.
 */
public final class AppContextHolder {

    private AppContextHolder() {
    }

    public static Application getApplication() {
        try {
            // Reads a hidden framework class by reflection. Any failure is logged and gives null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Logger.e("read current application failed", e);
            return null;
        }
    }

    public static Context getContext() {
        // Null whenever getApplication fails, so callers must handle null.
        return getApplication();
    }
}
