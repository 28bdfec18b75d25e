package com.meta.android.mpg.mix.listener;

import android.view.View;

import com.meta.android.mpg.mix.click.ClickChecker;

/**
 * Passes a click on only when ClickChecker allows it.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    /**
     * Final so that subclasses put their work in onSafeClick and cannot skip the check.
     */
    @Override
    public final void onClick(View v) {
        if (ClickChecker.isClickAllowed()) {
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
