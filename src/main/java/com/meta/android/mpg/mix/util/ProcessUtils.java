/*
 * Holds a single static helper that leaves the game, using ActivityStack to reach the topmost
 * activity.
 */
package com.meta.android.mpg.mix.util;

import android.app.Activity;
import android.os.Process;

import com.meta.android.mpg.mix.lifecycle.ActivityStack;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * Finishes the top activity's task and ends the process.
     */
    public static void exitGame() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            activity.finishAndRemoveTask();
        }
        // The process is killed even when no activity is on the stack.
        Process.killProcess(Process.myPid());
    }
}
