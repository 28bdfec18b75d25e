/*
 * Converts dp and sp values to pixels with the display's density factors, and reads the screen
 * size from the display metrics.
 */
package com.meta.android.mpg.mix.util;

import android.content.Context;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28 instead of the truncated 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The shorter screen side, so a dialog keeps one width in either orientation.
     */
    public static int getDialogWidth(Context context) {
        // Example: a 1080 by 2340 screen gives 1080 in either orientation.
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }
}
