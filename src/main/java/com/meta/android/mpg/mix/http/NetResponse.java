/*
 * Holds a reply's HTTP status code and its body text; HttpHelper sets the body to empty when the
 * server sent none.
 */
package com.meta.android.mpg.mix.http;

public class NetResponse {
    private final int code;
    private final String body;

    public NetResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
