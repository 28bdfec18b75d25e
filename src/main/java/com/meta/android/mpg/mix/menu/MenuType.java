package com.meta.android.mpg.mix.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of game menu entries the SDK can show; entries of any other type are filtered out.
 */
public enum MenuType {
    USER_CENTER("user_center"),
    WEB_PAGE("web_page");

    private final String type;

    MenuType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * A new list on every call, in declaration order: user_center, web_page.
     */
    public static List<String> getTypeList() {
        List<String> types = new ArrayList<>();
        for (MenuType menuType : values()) {
            types.add(menuType.type);
        }
        return types;
    }
}
