/*
 * Each helper turns a resource name and type into an id with Resources.getIdentifier, using the
 * application context from AppContextHolder. Only getStyleId searches the caller's context
 * instead.
 */
package com.meta.android.mpg.foundation.internal;

import android.content.Context;

import com.meta.android.mpg.mix.util.AppContextHolder;

/**
 * Resources are looked up by name in the app's package, so the SDK needs no R class.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * An unknown name gives 0, which the caller must check before inflating or looking up a view.
     */
    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    /**
     * For an unknown name getIdentifier returns 0, and getString then throws
     * Resources.NotFoundException.
     */
    public static String getString(String name) {
        return AppContextHolder.getContext().getString(getIdentifier(name, "string"));
    }

    public static String formatString(String name, Object... args) {
        return AppContextHolder.getContext().getString(getIdentifier(name, "string"), args);
    }

    /**
     * Searches the given context's resources and package, not the application context's.
     */
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    private static int getIdentifier(String name, String type) {
        Context context = AppContextHolder.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
