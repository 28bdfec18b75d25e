package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.track.TrackEvent;
import com.meta.android.mpg.mix.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one event through the reflected analytics API and records success or failure in
 * EventCache.
 */
public class EventSender extends BaseEventSender {

    @Override
    public void send(String eventName, Map<String, Object> params) {
        // Queued events are flushed before the new one is sent.
        EventCache.flush();

        TrackEvent trackEvent = new TrackEvent(eventName, "");
        Map<String, Object> allParams = new HashMap<>();
        allParams.putAll(getCommonInfo());
        // Caller params are added after the common info, so they override common keys with the
        // same name.
        allParams.putAll(params);

        try {
            Object event = AnalyticsReflector.getInstance().createEvent(trackEvent.getName(), trackEvent.getValue());
            AnalyticsReflector.getInstance().dispatch(event, allParams);

            Logger.log("send event success.", trackEvent.getName(), trackEvent.getValue());
            EventCache.onSendSuccess(trackEvent);
        } catch (Exception e) {
            // A failure keeps the fully merged params, so a later flush can resend the event as
            // built.
            EventCache.onSendFailure(trackEvent, allParams);
            Logger.log("send event fail.", trackEvent.getName(), trackEvent.getValue(), e);
        }
    }
}
