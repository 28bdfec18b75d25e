package com.meta.android.mpg.mix.util;

import android.app.Application;
import android.content.Context;

/**
 * The running Application, read from the framework's ActivityThread, so no start-up call is needed.
 */
public final class AppContextHolder {

    private static volatile Application application;

    private AppContextHolder() {
    }

    public static Application getApplication() {
        if (application == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                application = (Application) activityThread.getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                Logger.e("read current application failed", e);
            }
        }
        return application;
    }

    public static Context getContext() {
        return getApplication();
    }
}
