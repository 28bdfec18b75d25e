package com.meta.android.mpg.mix.net;

/**
 * Result of an ApiClient request, delivered on the main thread. ApiClient reads T from the
 * subclass's type argument, so subclasses must name T concretely.
 */
public abstract class HttpCallback<T> {

    /**
     * code and msg are whatever ApiClient reports for the failed request; subclasses supply
     * handling only.
     */
    public abstract void onError(int code, String msg);

    public abstract void onSuccess(T result);
}
