package com.meta.android.mpg.mix.track;

/**
 * Identifies a tracking event by kind and description; two keys with the same values are equal,
 * so a pending event is replaced rather than queued twice.
 */
public final class EventKey {
    private final String kind;
    private final String desc;

    public EventKey(String kind, String desc) {
        this.kind = kind;
        this.desc = desc;
    }

    public String getKind() {
        return kind;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventKey)) {
            return false;
        }
        EventKey other = (EventKey) o;
        return equal(kind, other.kind) && equal(desc, other.desc);
    }

    @Override
    public int hashCode() {
        // Agrees with equals. A null field hashes as 0. Example: ("a", null) gives 31 * 97 = 3007.
        return 31 * (kind == null ? 0 : kind.hashCode()) + (desc == null ? 0 : desc.hashCode());
    }

    private static boolean equal(String a, String b) {
        // Null equals only null.
        return a == null ? b == null : a.equals(b);
    }
}
