package com.meta.android.mpg.account.internal.view;

/**
 * Lets the host react whenever a login panel becomes ready or stops being ready.
 */
public interface OnLoginPanelListener {

    /**
     * @param ready whether the panel's input is complete enough to log in
     */
    void onLoginPanelStateChanged(boolean ready);
}
