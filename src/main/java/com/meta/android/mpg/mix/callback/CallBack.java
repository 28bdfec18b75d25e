package com.meta.android.mpg.mix.callback;

/**
 * A result with a status code and message (the pay flow reports 0 for success).
 */
public interface CallBack {
    void onResult(int code, String msg);
}
