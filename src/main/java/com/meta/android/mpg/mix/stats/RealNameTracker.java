package com.meta.android.mpg.mix.stats;

import com.meta.android.mpg.mix.analytics.Analytics;

/**
 * Created with each real-name screen; creating one reports that the real-name flow was opened.
 */
public class RealNameTracker {

    /**
     * Each construction sends one event, so two instances report twice.
     */
    public RealNameTracker() {
        Analytics.trackEvent("event_intermodal_sdk_realname_open");
    }
}
