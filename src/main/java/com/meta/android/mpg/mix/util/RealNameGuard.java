package com.meta.android.mpg.mix.util;

import android.app.Activity;

import com.meta.android.mpg.mix.config.AgeLimitChecker;
import com.meta.android.mpg.mix.config.RealNameChecker;
import com.meta.android.mpg.mix.lifecycle.ActivityTracker;

public final class RealNameGuard {

    /**
     * With real-name checking on, this only re-launches verification when the age check has not
     * passed, and the app stays open. With it off, the whole task is finished and the app exits.
     */
    public static void enforce() {

        if (RealNameChecker.getInstance().isEnabled()) {
            checkRealNameLimit();
        } else {
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            if (activity != null) {
                activity.finishAffinity();
            }
            AppExiter.exit();
        }

    }

    public static void checkRealNameLimit() {
        // Nothing happens when the age limit has already passed.
        if (!AgeLimitChecker.getInstance().isPassed()) {
            RealNameLauncher.launch();
        }
    }
}
