/*
 * Shows a centered dialog that the user cannot cancel, telling a minor player that play is limited
 * to set hours and offering buttons to switch account or quit. show() sets the login callback,
 * limit callback and optional text on a new instance, then adds it to the fragment manager.
 * onCreate registers a real-name broadcast receiver only when real-name checking is required, and
 * onDestroy unregisters it. A broadcast reporting a positive age calls LimitCallback.onVerified.
 * bindViews wires the buttons: switching account dismisses the dialog and routes to login, while
 * quitting runs RealNameGuard.enforce and reports a login failure.
 */
package com.meta.android.mpg.mix.realname;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.realname.RealNameReceiver;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.analytics.Analytics;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.mix.dialog.LoginRouter;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.util.DensityUtils;
import com.meta.android.mpg.mix.util.RealNameGuard;
import com.meta.android.mpg.mix.util.TextBuilder;

public class RealNameLimitDialogFragment extends BaseDialogFragment {


    private TextView switchAccountButton;
    private TextView contentText;
    private TextView quitGameButton;
    /**
     * Passed to the login router when the user switches account, and told of the failure when the
     * user quits. Only the quit path checks it for null.
     */
    public LoginCallback loginCallback;
    /**
     * When null or empty, the built-in notice from bindViews is shown instead.
     */
    private String customText;
    /**
     * Called on each broadcast that reports a positive age. Null is allowed and skipped.
     */
    public LimitCallback callback;
    /**
     * Stays null when real-name checking was not required at creation, which is why onDestroy
     * checks it before unregistering.
     */
    private RealNameReceiver receiver;

    public interface LimitCallback {
        void onVerified();
    }

    /**
     * The fields are assigned before show() adds the fragment, so they are already set by the time
     * onCreate registers the receiver and bindViews wires the buttons. The fragment is added under
     * the tag "RealNameDialogFragment".
     */
    public static void show(FragmentManager fragmentManager, String text, LoginCallback loginCallback, LimitCallback callback) {
        RealNameLimitDialogFragment realNameLimitDialogFragment = new RealNameLimitDialogFragment();
        realNameLimitDialogFragment.loginCallback = loginCallback;
        realNameLimitDialogFragment.callback = callback;
        realNameLimitDialogFragment.customText = text;
        realNameLimitDialogFragment.show(fragmentManager, "RealNameDialogFragment");
    }

    @Override
    protected String getStatisticsName() {
        return "RealNameLimitDialogFragment";
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isDialogCancelable() {
        // Together with isCanceledOnTouchOutside returning false, neither the back key nor an
        // outside tap closes the dialog. Only the two buttons lead away from it.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, where getActivity() is already attached, so the receiver can be
        // registered with the activity.
        registerResultReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed dialog no longer hears the real-name broadcast.
        if (receiver != null) {
            receiver.unregister(getActivity());
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    private void registerResultReceiver() {
        if (needRealNameCheck()) {
            // The lambda receives a uid and an age. Only the age decides whether the dialog
            // reports verification.
            receiver = RealNameReceiver.register(getActivity(), (uid, age) -> {
                // Only a positive age counts as verified; zero or negative ages are ignored.
                if (age > 0) {
                    if (callback != null) {
                        callback.onVerified();
                    }
                }
            });
        }
    }

    private boolean needRealNameCheck() {
        return RealNameChecker.getInstance().isRequired();
    }

    @Override
    protected int getDialogWidth() {
        // 屏幕宽度的80%，最大276dp
        int screenWidth = DensityUtils.getScreenWidth(getActivity());
        // Worked examples: a 1080 px screen at density 3 gives 864 px against a cap of 828 px, so
        // the result is 828. A 600 px screen at density 3 gives 480 px, which is under the cap and
        // is returned as is.
        int width = (int) (screenWidth * 0.8);
        return width > DensityUtils.dp2px(getActivity(), 276f) ? DensityUtils.dp2px(getActivity(), 276f) : width;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_account_dialog_fragment_real_name_limit");
    }

    @Override
    protected void bindViews() {
        switchAccountButton = getView().findViewById(ResourceUtils.getId("tv_switch_account"));
        contentText = getView().findViewById(ResourceUtils.getId("tv_content"));
        quitGameButton = getView().findViewById(ResourceUtils.getId("tv_quit_game"));
        // The dialog is dismissed before routing, so the login flow is not stacked under this
        // dialog.
        switchAccountButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.trackClick("switch account");
                dismiss();
                LoginRouter.getInstance().route(getActivity(),
                        false, loginCallback);
            }
        });
        quitGameButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.trackClick("cancel");
                // When real-name checking is required, enforce may open the real-name flow;
                // otherwise it closes the activities and exits the game. Either way, the failure
                // code 19 is reported afterwards.
                RealNameGuard.enforce();
                if (loginCallback != null) {
                    loginCallback.loginFail(19, "need real name");
                }
            }
        });
        // This default notice is used only when customText is empty.
        CharSequence sequence =
                new TextBuilder.Builder()
                        .append("亲爱的玩家，根据政策要求，由于您是未成年玩家，仅能在")
                        .append("周五、周六、周日和法定节假日每日20时至21时")
                        .setColor("#FF7222")
                        .append("登录游戏，在上述时间段之外无法游戏,请注意休息")
                        .build();
        contentText.setText(TextUtils.isEmpty(customText) ? sequence : customText);
        // When real-name checking is required, the switch-account button is hidden and quitting is
        // the only choice left.
        switchAccountButton.setVisibility(RealNameChecker.getInstance().isRequired() ? View.GONE : View.VISIBLE);

    }

    @Override
    protected void onFirstLoad() {
    }

}
