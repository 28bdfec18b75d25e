package com.meta.android.mpg.mix.model;

import com.meta.android.mpg.mix.util.JsonUtils;

import java.util.Map;

/**
 * One tracking event kept in the offline cache: its row id, the event as JSON, and when it was
 * cached.
 */
public class CachedEvent {
    public long id;
    public String body;
    public long time;

    /**
     * The cached JSON read back into the event map that was sent.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> convertToMap() {
        // Parsed again on every call. The returned map is not kept.
        return JsonUtils.fromJson(body, Map.class);
    }
}
