package com.meta.android.mpg.mix.io;

/**
 * A byte range from start (inclusive) to end (exclusive).
 */
public class Range {

    /**
     * The length is end - start. For example, [0, 100) covers 100 bytes, the last one at 99.
     */
    public final long start;
    public final long end;

    public Range(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
