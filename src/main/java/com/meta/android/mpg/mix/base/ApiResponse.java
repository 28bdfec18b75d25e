package com.meta.android.mpg.mix.base;

/**
 * The server's reply envelope: {"code": ..., "message": ..., "data": ...}.
 */
public class ApiResponse<T> {
    public static final int CODE_SUCCESS = 200;

    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
