/*
 * Reports whether the floating ball is enabled, from a toggle read through AnalyticsReflector with
 * true as its default.
 */
package com.meta.android.mpg.mix.analytics;

public class FloatingBallConfig {

    public static boolean isEnabled() {
        // Any exception, including a failed cast or unboxing a null result, gives false rather
        // than the default true.
        try {
            return (Boolean) AnalyticsReflector.getInstance()
                    .getToggleValue("key_intermodal_sdk_floating_ball_toggle", Boolean.TRUE);
        } catch (Exception e) {
            return false;
        }
    }
}
