/*
 * Delivers one analytics event per send call. It first asks PendingEventStore to send events kept
 * from earlier attempts, then merges the common fields with the caller's params and dispatches
 * through AnalyticsReflector. The event is removed from the store on success or stored with its
 * merged params on failure.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.track.EventKey;
import com.meta.android.mpg.mix.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one event through the reflected analytics API and records success or failure in
 * PendingEventStore.
 */
public class EventSender extends BaseEventSender {

    @Override
    public void send(String eventName, Map<String, Object> params) {
        // Stored events are flushed before the new event is sent, so earlier failures are retried
        // on every send.
        PendingEventStore.sendAll();

        // The key uses an empty description. The same key is used to remove or store the event, so
        // a repeated event name maps to the same stored entry.
        EventKey eventKey = new EventKey(eventName, "");
        Map<String, Object> allParams = new HashMap<>();
        allParams.putAll(getCommonInfo());
        // Caller params are added after the common info, so a caller key such as "app_key"
        // replaces the common value.
        allParams.putAll(params);

        try {
            // createEvent returns null instead of throwing. Exceptions from dispatch reach the
            // catch below, and a dispatch that returns early without a context is treated as
            // success.
            Object event = AnalyticsReflector.getInstance().createEvent(eventKey.getKind(), eventKey.getDesc());
            AnalyticsReflector.getInstance().dispatch(event, allParams);

            Logger.log("send event success.", eventKey.getKind(), eventKey.getDesc());
            PendingEventStore.remove(eventKey);
        } catch (Exception e) {
            // The fully merged params are stored, so a later retry sends the same common values
            // that this attempt used.
            PendingEventStore.put(eventKey, allParams);
            Logger.log("send event fail.", eventKey.getKind(), eventKey.getDesc(), e);
        }
    }
}
