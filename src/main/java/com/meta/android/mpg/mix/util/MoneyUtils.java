package com.meta.android.mpg.mix.util;

import java.math.BigDecimal;

/**
 * Amounts are kept in fen (1/100 yuan).
 */
public final class MoneyUtils {

    private MoneyUtils() {
    }

    /**
     * The amount in yuan with two decimals, e.g. 600 gives "6.00".
     */
    public static String toYuan(int fen) {
        // A scale of 2 moves the decimal point exactly two places with no rounding. So 5 gives
        // "0.05" and -150 gives "-1.50".
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /**
     * The price as shown to the player, e.g. 600 gives "6.00元".
     */
    public static String formatPrice(int fen) {
        return toYuan(fen) + "元";
    }
}
