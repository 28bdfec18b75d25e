package com.xiaomi.onetrack.util;

import android.os.Build;

public class q {

    /**
     * @return whether this is a Xiaomi device, whose system serves the id itself (see n)
     */
    public static boolean a() {
        // The manufacturer is compared ignoring case, so "xiaomi" and "XIAOMI" match too.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
