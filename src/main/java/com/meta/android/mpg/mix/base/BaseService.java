package com.meta.android.mpg.mix.base;

/**
 * Hands ApiClient replies on to a ResultCallback, which may be null.
 */
public abstract class BaseService {

    /**
     * A successful reply passes its data on; any other reply is an error with the server's code and
     * message.
     */
    protected <T> void dispatchResult(ResultCallback<T> callback, ApiResponse<T> result) {
        if (callback == null) {
            return;
        }
        if (result != null && result.isSuccess()) {
            callback.onSuccess(result.data);
        } else if (result != null) {
            callback.onError(result.code, result.message);
        } else {
            callback.onError(-1, "内部异常");
        }
    }

    protected <T> void dispatchError(ResultCallback<T> callback, int code, String msg) {
        if (callback != null) {
            callback.onError(code, msg);
        }
    }
}
