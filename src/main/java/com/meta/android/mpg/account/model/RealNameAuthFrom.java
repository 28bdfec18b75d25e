package com.meta.android.mpg.account.model;

/**
 * Where a real-name check was started; the description tags the analytics events.
 */
public enum RealNameAuthFrom {
    /**
     * getRightEnumType maps the numbers 1 and 2 back, so they must stay unique; the first match
     * wins.
     */
    FROM_GAME(1, "游戏内实名"),
    FROM_PAY(2, "支付实名");

    private final int from;
    private final String desc;

    RealNameAuthFrom(int from, String desc) {
        this.from = from;
        this.desc = desc;
    }

    public int getFrom() {
        return from;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * An unknown value counts as FROM_GAME.
     */
    public static RealNameAuthFrom getRightEnumType(int from) {
        for (RealNameAuthFrom value : values()) {
            if (value.from == from) {
                return value;
            }
        }
        // Falls back instead of returning null, so callers need no null check.
        return FROM_GAME;
    }
}
