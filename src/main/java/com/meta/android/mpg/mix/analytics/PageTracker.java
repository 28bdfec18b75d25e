package com.meta.android.mpg.mix.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long each page stays visible, from onPageStart to onPageEnd, and reports it through
 * Analytics.
 */
public class PageTracker {

    private static final PageTracker INSTANCE = new PageTracker();

    private final Map<String, Long> startTimes = new HashMap<>();

    private PageTracker() {
    }

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onPageStart(String name) {
        // elapsedRealtime keeps counting through sleep and ignores clock changes. A second start
        // for the same name replaces the first.
        startTimes.put(name, SystemClock.elapsedRealtime());
    }

    /**
     * Nothing is sent for a page that was not started.
     */
    public void onPageEnd(String name) {
        Long start;
        synchronized (this) {
            // Removed under the lock, so two onPageEnd calls cannot both report; the send happens
            // outside the lock.
            start = startTimes.remove(name);
        }
        if (start != null) {
            Analytics.trackPageTime(name, SystemClock.elapsedRealtime() - start);
        }
    }
}
