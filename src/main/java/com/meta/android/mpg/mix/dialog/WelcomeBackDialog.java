/*
 * Shows a top-centred welcome-back message that names the stored account. The width comes from
 * DensityUtils, and the height is 90% of the shorter screen side, so the dialog keeps the same
 * size in either orientation.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.ui.BaseDialog;
import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.DensityUtils;

public final class WelcomeBackDialog extends BaseDialog {

    private WelcomeBackDialog(Activity activity) {
        super(activity);
    }

    public static void show(Activity activity) {
        WelcomeBackDialog dialog = new WelcomeBackDialog(activity);
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_account_view_loading");
    }

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public int getWidth() {
        return DensityUtils.getDialogWidth(AppContextHolder.getApplication());
    }

    /**
     * Uses the shorter side, so 1080x2340 gives min 1080 and a height of 972 in either
     * orientation.
     */
    @Override
    public int getHeight() {
        int h = DensityUtils.getScreenHeight(AppContextHolder.getApplication());
        int w = DensityUtils.getScreenWidth(AppContextHolder.getApplication());
        double minSide = Math.min(h, w);
        return (int) (minSide * 0.9);
    }

    @Override
    public void bindViews() {
        TextView tipsTv = rootView.findViewById(ResourceUtils.getId("contentTv"));
        // With no current user, getAccountInfo gives an empty AccountInfo and the name is null.
        String name = AccountStore.getInstance().getAccountInfo().nickname;
        // The nickname is filled into the mpg_welcome_back format string, so whatever that
        // resource does with a null name is what the user sees.
        tipsTv.setText(ResourceUtils.formatString("mpg_welcome_back", name));
    }
}
