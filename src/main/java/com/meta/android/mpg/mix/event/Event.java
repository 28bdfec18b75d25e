package com.meta.android.mpg.mix.event;

/**
 * One posted event; the id says what happened (e.g. 1001 real name verified).
 */
public class Event {
    private final int what;

    public Event(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
