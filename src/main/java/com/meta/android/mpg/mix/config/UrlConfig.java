package com.meta.android.mpg.mix.config;

import com.meta.android.mpg.foundation.internal.ResourceUtils;

/**
 * Server addresses, all built on the base URL in the string resource mpg_base_url (ends with '/').
 */
public class UrlConfig {

    private static final UrlConfig INSTANCE = new UrlConfig();

    private UrlConfig() {
    }

    public static UrlConfig getInstance() {
        return INSTANCE;
    }

    public static String buildUrl(String path) {
        return ResourceUtils.getString("mpg_base_url") + path;
    }

    /**
     * Where tracking events are posted, one {"log": ...} body per request.
     */
    public String getTrackUrl() {
        return buildUrl("combine/track/v1/log");
    }
}
