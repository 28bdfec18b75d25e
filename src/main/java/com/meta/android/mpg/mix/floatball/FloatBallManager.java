package com.meta.android.mpg.mix.floatball;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;

/**
 * The float ball's side of the game menu.
 */
public class FloatBallManager {
    private static volatile FloatBallManager instance;

    private FloatBallManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked check see only a fully built
     * instance, and the lock keeps two threads from each creating one.
     */
    public static FloatBallManager getInstance() {
        if (instance == null) {
            synchronized (FloatBallManager.class) {
                if (instance == null) {
                    instance = new FloatBallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Closes the game menu on the top activity if it is still there. GameMenuDialog calls this from
     * its own onDismiss, where the dialog is already marked dismissed and a second dismiss does
     * nothing.
     */
    public void dismissMenu() {
        // Only the top activity's fragments are searched, so a menu attached to any other activity
        // stays open.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        Fragment fragment = manager.findFragmentByTag(GameMenuDialog.TAG);
        if (fragment instanceof GameMenuDialog) {
            ((GameMenuDialog) fragment).dismiss();
        }
    }
}
