package com.xiaomi.onetrack.util;

import android.os.Looper;

public class w {

    /**
     * @return whether the caller runs on the main thread
     */
    public static boolean a() {
        // myLooper is null on a thread without a looper, and such a thread counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
