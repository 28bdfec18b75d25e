package com.meta.android.mpg.mix.util;

import android.content.Context;

import android.widget.Toast;

public class Toaster {

    public static void show(Context context, String text) {
        show(context, text, false);
    }

    public static void show(Context context, String text, boolean longToast) {
        // Maps the flag to duration 1 for long and 0 for short.
        Toast.makeText(context, text, longToast ? 1 : 0).show();
    }

    /**
     * Uses the app-wide context, so this can be called without an Activity.
     */
    public static void show(String text) {
        show(AppContextHolder.getContext(), text, false);
    }

}
