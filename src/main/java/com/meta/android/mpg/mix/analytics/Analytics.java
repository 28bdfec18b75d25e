package com.meta.android.mpg.mix.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's tracking points; each call sends one event through CommonEventSender.
 */
public final class Analytics {

    /**
     * Every call builds its own map, so no map is shared between events.
     */
    private static final BaseEventSender SENDER = new CommonEventSender();

    private Analytics() {
    }

    /**
     * Sends an event that carries no fields of its own.
     */
    public static void trackEvent(String kind) {
        // Sends an empty map rather than null, so the sender always gets a map.
        SENDER.send(kind, new HashMap<String, Object>());
    }

    /**
     * Event and key names are sent exactly as written; renaming one changes the event that
     * arrives.
     */
    private static void track(String kind, String key, Object value) {
        Map<String, Object> content = new HashMap<>();
        content.put(key, value);
        SENDER.send(kind, content);
    }

    /**
     * A button or entry the user clicked, by its label.
     */
    public static void trackClick(String name) {
        track("event_intermodal_sdk_click", "click_name", name);
    }

    /**
     * A page the user was shown, by name.
     */
    public static void trackPage(String name) {
        track("event_intermodal_sdk_page_show", "page_name", name);
    }

    /**
     * How long a page stayed visible, in milliseconds.
     */
    public static void trackPageTime(String name, long durationMs) {
        Map<String, Object> content = new HashMap<>();
        content.put("page_name", name);
        // Stored as a Long holding milliseconds, as PageTracker measures them.
        content.put("duration", durationMs);
        SENDER.send("event_intermodal_sdk_page_time", content);
    }

    public static void trackError(String message) {
        track("event_intermodal_sdk_error", "message", message);
    }

    public static void trackGameMenuShow() {
        trackEvent("event_intermodal_sdk_game_menu_show");
    }

    /**
     * The user center page was opened.
     */
    public static void trackPageView() {
        // Sends only the user center event; trackPage is the one for named pages.
        trackEvent("event_intermodal_sdk_user_center_show");
    }

    public static void trackBindPhoneTip() {
        trackEvent("event_intermodal_sdk_bind_phone_tip_show");
    }

    public static void trackCustomServiceShown() {
        trackEvent("event_intermodal_sdk_custom_service_show");
    }

    /**
     * The payment sheet was shown.
     */
    public static void trackShow() {
        trackEvent("event_intermodal_sdk_pay_show");
    }

    public static void trackVerifyCodeRequest(String type) {
        // type is free text; using the same value in trackVerifyCodeResult pairs a request with
        // its result.
        track("event_intermodal_sdk_verify_code_request", "type", type);
    }

    /**
     * @param result "success" or "failed"
     */
    public static void trackVerifyCodeResult(String type, String result, String message) {
        Map<String, Object> content = new HashMap<>();
        content.put("type", type);
        content.put("result", result);
        content.put("message", message);
        SENDER.send("event_intermodal_sdk_verify_code_result", content);
    }

    /**
     * The real-name dialog was shown; from says which flow asked for it.
     */
    public static void trackPageShow(String from) {
        // A RealNameAuthFrom description fits here; for example, FROM_PAY.getDesc().
        track("event_intermodal_sdk_realname_show", "from", from);
    }

    public static void trackStartAuth() {
        // Carries no from field, unlike the other real-name events.
        trackEvent("event_intermodal_sdk_realname_start");
    }

    public static void trackAuthSuccess(String from) {
        track("event_intermodal_sdk_realname_success", "from", from);
    }

    public static void trackAuthFailure(String message, String from) {
        Map<String, Object> content = new HashMap<>();
        content.put("message", message);
        content.put("from", from);
        SENDER.send("event_intermodal_sdk_realname_fail", content);
    }
}
