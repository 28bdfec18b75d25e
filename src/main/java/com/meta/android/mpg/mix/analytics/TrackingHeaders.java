/*
 * Builds the single fixed app-key header that goes with the tracking POSTs.
 */
package com.meta.android.mpg.mix.analytics;

import java.util.HashMap;
import java.util.Map;

public class TrackingHeaders {
    /**
     * Returns a new map on each call, so a caller may change it without affecting others.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-MCS-AppKey", "cDEwMDAx");
        return headers;
    }
}
