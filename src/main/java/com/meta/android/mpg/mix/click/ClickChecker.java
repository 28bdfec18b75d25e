package com.meta.android.mpg.mix.click;

import android.os.SystemClock;

/**
 * Refuses a click that comes within a short interval of the last allowed one.
 */
public final class ClickChecker {

    private static final long MIN_INTERVAL_MS = 500;

    private static long lastClickTime = -MIN_INTERVAL_MS;

    private ClickChecker() {
    }

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
