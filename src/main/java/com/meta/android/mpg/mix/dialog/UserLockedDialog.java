/*
 * Shows a centred notice that the account is locked, with the message passed to show. Quitting
 * reports failure code 14 to the callback, closes the dialog and exits the game. Switching account
 * sends the same callback back through LoginRouter. The switch button is hidden while
 * RealNameChecker reports a restriction.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.mix.ui.BaseDialog;
import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.DensityUtils;
import com.meta.android.mpg.mix.util.ProcessUtils;

public class UserLockedDialog extends BaseDialog {

    private LoginCallback listener;
    private TextView contentView;

    public UserLockedDialog(Activity activity) {
        super(activity);
    }

    public static void show(Activity activity, String message, LoginCallback listener) {
        UserLockedDialog dialog = new UserLockedDialog(activity);
        dialog.listener = listener;
        // contentView is only set in bindViews, so this line needs the BaseDialog constructor to
        // have bound the views already; otherwise it would be null here.
        dialog.contentView.setText(message);
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_account_view_user_locked");
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void bindViews() {
        TextView titleView = rootView.findViewById(ResourceUtils.getId("tv_account_user_locked_title"));
        contentView = rootView.findViewById(ResourceUtils.getId("tv_account_user_locked_content"));
        TextView quitGame = rootView.findViewById(ResourceUtils.getId("tv_quit_game"));
        TextView switchAccount = rootView.findViewById(ResourceUtils.getId("tv_switch_account"));

        titleView.setText(ResourceUtils.getString("mpg_system_notice"));
        quitGame.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    // Failure code 14 with the blacklist message tells the caller that login ended
                    // on the locked account.
                    listener.loginFail(14, "login fail blacklist");
                }
                // The callback runs first, then the dialog closes, then the game exits.
                UserLockedDialog.this.dismiss();
                ProcessUtils.exitGame();
            }
        });
        // While RealNameChecker reports a restriction, quitting is the only choice left.
        switchAccount.setVisibility(RealNameChecker.getInstance().isRestricted() ? View.GONE : View.VISIBLE);
        switchAccount.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Passing false for the float view flag means the history dialog opens whenever
                // history accounts exist; the original callback goes with it.
                LoginRouter.getInstance().route(getActivity(), false, listener);
                UserLockedDialog.this.dismiss();
            }
        });
    }

    @Override
    public int getHeight() {
        // The height is 90% of the screen height, capped at 340dp. With a 1000px screen and
        // density 2 this gives 900 against 680, so 680 is used.
        int screenHeight = DensityUtils.getScreenHeight(AppContextHolder.getApplication());
        double scaledHeight = 0.9D * screenHeight;
        int dialogHeight = (int) scaledHeight;

        int maxHeight = DensityUtils.dp2px(context, 340.0F);

        return dialogHeight > maxHeight ? maxHeight : dialogHeight;
    }
}
