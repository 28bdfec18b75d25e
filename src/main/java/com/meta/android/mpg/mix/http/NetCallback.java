package com.meta.android.mpg.mix.http;

/**
 * Outcome of one request, called on the pool thread.
 */
public interface NetCallback {
    /**
     * Called for an HTTP 2xx reply.
     */
    void onSuccess(NetResponse response);

    /**
     * Called for a non-2xx reply (IOException "HTTP &lt;code&gt;") or any I/O failure.
     */
    void onFailure(Exception e);
}
