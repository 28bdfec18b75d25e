package com.xiaomi.onetrack.util;

import android.util.Log;

/**
 * OneTrack's log.
 */
public class p {

    /**
     * Debug mode: misuse throws instead of being logged.
     */
    public static boolean a_4 = false;

    public static void b(String tag, String msg) {
        // Always logs at warning level, whatever a_4 holds.
        Log.w(tag, msg);
    }
}
