package com.meta.android.mpg.mix.http;

/**
 * Supplies the request body; called on the pool thread just before the request is sent.
 */
public interface BodyProvider {
    /**
     * Returning null sends the request with no body and no Content-Type.
     */
    String provideBody();
}
