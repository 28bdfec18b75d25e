/*
 * Holds a game-time reply that Gson fills from the JSON key named on each field, and exposes the
 * message, type and remaining time.
 */
package com.meta.android.mpg.mix.model;

import com.google.gson.annotations.SerializedName;

public class GameTimeInfo {
    @SerializedName("popup")
    private String popup;
    @SerializedName("type")
    private String type;
    @SerializedName("message")
    private String message;
    /**
     * A reply with no such key leaves this at 0.
     */
    @SerializedName("surplusGameTime")
    private long surplusGameTime;

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public long getSurplusGameTime() {
        return surplusGameTime;
    }
}
