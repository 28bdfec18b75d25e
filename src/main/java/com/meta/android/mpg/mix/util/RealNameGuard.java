/*
 * Decides what happens when the player quits at the real-name limit. If real-name checking is
 * required, it opens the real-name flow unless the age check has already passed. Otherwise it
 * finishes the top activity's affinity and exits the game process.
 */
package com.meta.android.mpg.mix.util;

import android.app.Activity;

import com.meta.android.mpg.mix.core.AgeLimitChecker;
import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;

public final class RealNameGuard {

    public static void enforce() {

        if (RealNameChecker.getInstance().isRequired()) {
            checkRealNameLimit();
        } else {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, before the process exits.
                activity.finishAffinity();
            }
            ProcessUtils.exitGame();
        }

    }

    public static void checkRealNameLimit() {
        if (!AgeLimitChecker.getInstance().isPassed()) {
            RealNameLauncher.launch();
        }
    }
}
