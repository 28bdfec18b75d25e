package com.xiaomi.onetrack.e;

import org.json.JSONObject;

/**
 * The base of OneTrack events: what identifies an event, when it happened and its properties.
 */
public class b_2 {

    protected String eventId;
    protected String label;
    protected String name;
    protected long time;
    protected JSONObject properties;
    protected int level;

    /**
     * The names are overloaded: b("x") sets the label but b(5) widens to long and sets the time,
     * while a(5) sets the level.
     */
    public void a(String eventId) {
        this.eventId = eventId;
    }

    public void b(String label) {
        this.label = label;
    }

    public void c(String name) {
        this.name = name;
    }

    public void b(long time) {
        this.time = time;
    }

    public void a(JSONObject properties) {
        this.properties = properties;
    }

    public void a(int level) {
        this.level = level;
    }
}
