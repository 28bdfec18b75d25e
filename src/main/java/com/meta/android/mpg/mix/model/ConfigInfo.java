package com.meta.android.mpg.mix.model;

import java.util.List;

/**
 * The SDK config the server sends for this game.
 */
public class ConfigInfo {
    /**
     * Whether the game requires real-name verification (RealNameChecker.isRequired).
     */
    public boolean realNameRequired;
    /**
     * The extra game menu entries after the user center; may be null.
     */
    public List<MenuItem> menuItems;
    public GameInfo gameInfo;
}
