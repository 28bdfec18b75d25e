package com.xiaomi.onetrack.a;

/**
 * Per-event settings. No event is given settings of its own here, so every key gives its default.
 */
public class f {

    private static volatile f a;

    /**
     * Double-checked locking. The volatile field makes the instance visible only once it is fully
     * built.
     */
    public static f a() {
        if (a == null) {
            synchronized (f.class) {
                if (a == null) {
                    a = new f();
                }
            }
        }
        return a;
    }

    /**
     * @return the event's int setting for key, or def when the event has none
     */
    public int a(String id, String name, String key, int def) {
        // id, name and key are ignored, so def is always returned.
        return def;
    }
}
