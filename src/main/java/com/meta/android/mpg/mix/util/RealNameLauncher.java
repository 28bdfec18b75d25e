package com.meta.android.mpg.mix.util;

import android.app.Activity;

import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.realname.RealNameDialogFragment;

public final class RealNameLauncher {

    private RealNameLauncher() {
    }

    /**
     * Shows the real-name dialog on the top activity, as a check from the game; nothing happens
     * when there is no activity.
     */
    public static void launch() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            // The from-value marks this as a check started by the game. The two nulls pass no
            // listener and no callback.
            RealNameDialogFragment.show(activity.getFragmentManager(),
                    RealNameAuthFrom.FROM_GAME.getFrom(), null, null);
        }
    }
}
