/*
 * A Runnable that posts itself to a View at most once at a time and runs onClick after the given
 * delay. The posted flag blocks repeated posts until either run or cancel clears it.
 */
package com.meta.android.mpg.mix.widget;

import android.view.View;

public abstract class ClickRunnable implements Runnable {

    private boolean posted;

    public ClickRunnable() {
    }

    public abstract void onClick();

    /**
     * Clears the flag even when nothing was pending, so the next post goes through.
     */
    public void cancel(View view) {
        posted = false;
        view.removeCallbacks(this);
    }

    public void post(View view, int delayMillis) {
        if (!posted) {
            view.postDelayed(this, delayMillis);
            posted = true;
        }
    }

    @Override
    public final void run() {
        onClick();
        // The flag is cleared only after onClick returns, so a post called from inside onClick is
        // ignored.
        posted = false;
    }
}
