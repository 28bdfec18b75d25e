/*
 * Shows short or long toasts. The text-only overload takes the application context from
 * AppContextHolder, so callers need no context of their own.
 */
package com.meta.android.mpg.mix.util;

import android.content.Context;

import android.widget.Toast;

public class Toaster {

    public static void show(Context context, String text) {
        show(context, text, false);
    }

    public static void show(Context context, String text, boolean longToast) {
        Toast.makeText(context, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(String text) {
        show(AppContextHolder.getContext(), text, false);
    }

}
