package com.meta.android.mpg.mix.base;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(int code, String msg);
}
