package com.meta.android.mpg.mix.callback;

/**
 * Marker for objects handed back to a caller (e.g. SourceHolder).
 */
public interface Callback {
}
