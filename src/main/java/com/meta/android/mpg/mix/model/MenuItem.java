package com.meta.android.mpg.mix.model;

/**
 * One entry of the game menu: the server config sends type, title and url; selected is set
 * locally by the menu.
 */
public class MenuItem {
    /**
     * One of MenuType's type strings.
     */
    public String type;
    public String title;
    /**
     * The page opened by a web-page entry.
     */
    public String url;
    public boolean selected;
}
