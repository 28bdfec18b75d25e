package com.meta.android.mpg.mix.model;

/**
 * The game as the server knows it, from the SDK config.
 */
public class GameInfo {
    public String gameId;
}
