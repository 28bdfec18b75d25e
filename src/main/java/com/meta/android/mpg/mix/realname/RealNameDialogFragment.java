/*
 * Dialog that collects a real name and an ID number and passes them to RealNamePresenter for
 * verification. show stores the origin type and callbacks, onCreate registers a broadcast receiver
 * and records a page view, and bindViews finds, configures and wires the views in that order.
 * Results reach onRealNameResult from the presenter or from the receiver. Success shows a
 * confirmation dialog and then reports to ResultListener. Failure shows an error dialog and keeps
 * this dialog open. The dialog cannot be dismissed by back press or an outside touch.
 */
package com.meta.android.mpg.mix.realname;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.activity.CustomServiceActivity;
import com.meta.android.mpg.account.internal.feature.activity.MpgWebActivity;
import com.meta.android.mpg.account.internal.feature.realname.RealNameReceiver;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.mix.analytics.Analytics;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.dialog.LoginRouter;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.event.EventBus;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.DensityUtils;
import com.meta.android.mpg.mix.util.TextBuilder;

public class RealNameDialogFragment extends BaseMvpDialogFragment<RealNamePresenter> implements RealNameListener {

    /**
     * These three fields are set by show before the fragment is added. fromType selects the
     * warning text, the button visibility and the analytics description.
     */
    int fromType;
    ResultListener resultListener;
    LoginCallback dialogCallback;

    private TextView switchAccountView;
    private TextView descView;
    private EditText nameInput;
    private EditText idNumberInput;
    private TextView agreementView;
    private TextView customerServiceView;
    private TextView startAuthView;
    private ImageView closeView;
    private LoadingView loadingView;
    private RealNameReceiver receiver;

    public interface ResultListener {
        void onResult(RealNameResult result);
    }

    /**
     * Must run after findViews, because every listener is attached to a view that findViews
     * assigns.
     */
    private void bindClickListeners() {
        switchAccountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.trackClick("切换账号");

                // This dialog is dismissed before the login flow starts, and dialogCallback is
                // passed on to that flow.
                dismiss();
                LoginRouter.getInstance().route(getActivity(), false, dialogCallback);
            }
        });
        customerServiceView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.trackClick("客服中心");
                CustomServiceActivity.start(getActivity());
            }
        });
        startAuthView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.trackClick("开始实名认证");
                // Raw input goes to the presenter, which validates it before any network call.
                presenter.verifyRealName(nameInput.getText().toString(), idNumberInput.getText().toString(), fromType);
            }
        });
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.trackClick("关闭按钮");
                // Closing reports code 10 to the listener before the dialog is dismissed.
                RealNameResult result = new RealNameResult(10, "real name close");
                if (resultListener != null) {
                    resultListener.onResult(result);
                }
                dismiss();
            }
        });
    }

    private String getWarningText() {
        // A pay origin shows the payment warning; every other origin shows the play-limit
        // description.
        return ResourceUtils.getString(fromType == RealNameAuthFrom.FROM_PAY.getFrom() ? "mpg_pay_real_name_warn" : "mpg_limit_play_game_desc");
    }

    /**
     * Creates a new fragment on each call and shows it under the same tag as getFragmentTag.
     */
    public static void show(FragmentManager fm, int fromType, ResultListener resultListener, LoginCallback callback) {
        final RealNameDialogFragment fragment = new RealNameDialogFragment();
        fragment.fromType = fromType;
        fragment.resultListener = resultListener;
        fragment.dialogCallback = callback;
        fragment.show(fm, "RealNameDialogFragment");
    }

    @Override
    public int getDialogWidth() {
        // Width is 80% of the screen, capped at 340dp. For example, a 1080px screen gives 864px,
        // while a 2560px screen at density 3 gives 2048px, which is capped to 1020px.
        double screenWidth = DensityUtils.getScreenWidth(AppContextHolder.getContext());
        int actualWidth = (int) (0.8 * screenWidth);
        int limitWidth = DensityUtils.dp2px(getActivity(), 340.0F);
        return actualWidth > limitWidth ? limitWidth : actualWidth;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_account_dialog_fragment_real_name");
    }

    /**
     * Back press cannot dismiss the dialog, so it closes only through the close button, account
     * switch or a success result.
     */
    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected RealNamePresenter createPresenter() {
        return new RealNamePresenter(this);
    }

    /**
     * Views are resolved by resource name at runtime through ResourceUtils, so the layout must
     * define every one of these ids.
     */
    private void findViews(View rootView) {
        switchAccountView = rootView.findViewById(ResourceUtils.getId("tvSwitchAccount"));
        descView = rootView.findViewById(ResourceUtils.getId("tv_desc"));
        nameInput = rootView.findViewById(ResourceUtils.getId("etIdentifyRealName"));
        idNumberInput = rootView.findViewById(ResourceUtils.getId("etIdentifyNumber"));
        agreementView = rootView.findViewById(ResourceUtils.getId("tvContinueAgree"));
        customerServiceView = rootView.findViewById(ResourceUtils.getId("tv_customer_service"));
        loadingView = rootView.findViewById(ResourceUtils.getId("loading_view"));
        startAuthView = rootView.findViewById(ResourceUtils.getId("tvStartIdentifyCertification"));
        closeView = rootView.findViewById(ResourceUtils.getId("iv_dialog_close"));
    }

    /**
     * Only registered when real-name checking is required. A broadcast with age > 0 is
     * treated as success and shown as a code 200 result that carries the age.
     */
    private void registerResultReceiver() {
        if (isRealNameRequired()) {
            receiver = RealNameReceiver.register(getActivity(), new RealNameReceiver.OnRealNameListener() {

                @Override
                public void onRealNameVerified(String uid, int age) {
                    // Zero or below is ignored.
                    boolean hasAge = age > 0;
                    if (hasAge) {
                        // A broadcast success is reshaped into the same form the presenter
                        // delivers (code 200 and verify status 1), so onRealNameResult handles
                        // both paths alike.
                        RealNameResult result = new RealNameResult(200, "实名认证成功");
                        RealNameResult.AuthInfo authInfo = new RealNameResult.AuthInfo();
                        authInfo.setVerifyStatus(1);
                        authInfo.setAge(age);
                        result.setAuthInfo(authInfo);
                        onRealNameResult(result);
                    }
                }
            });
        }
    }

    private void setupViews() {
        // Only the second segment is coloured and clickable; LinkMovementMethod is set below so
        // the span can receive taps.
        Spannable spannable = new TextBuilder.Builder()
                .append("点击查看")
                .append("《实名认证须知》")
                .setColor("#FF7222")
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The span can be tapped after the fragment has detached, so a missing
                        // activity skips the action.
                        if (getActivity() == null) {
                            return;
                        }
                        Analytics.trackClick("实名认证须知");
                        MpgWebActivity.start(getActivity(), "http://webcdn.example/app/userAgreement/certification.html", "实名认证须知");
                    }
                }, false)
                .build();
        agreementView.setText(spannable);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());

        // Account switching is hidden when real-name checking is required or the flow started from
        // payment.
        switchAccountView.setVisibility(isSwitchAccountHidden() ? View.GONE : View.VISIBLE);
        // The close button appears only for game and pay origins; other origins must complete
        // verification or switch account.
        closeView.setVisibility(shouldShowCloseButton() ? View.VISIBLE : View.GONE);
        descView.setText(getWarningText());
    }

    private boolean isRealNameRequired() {
        return RealNameChecker.getInstance().isRequired();
    }

    private boolean isSwitchAccountHidden() {
        return RealNameChecker.getInstance().isRequired() || RealNameAuthFrom.FROM_PAY.getFrom() == fromType;
    }

    /**
     * The listener receives the result only once the success dialog closes (it can only be closed
     * by confirming), and then the real-name dialog closes as well.
     */
    private void showSuccessDialog(RealNameResult result) {
        if (getActivity() == null) {
            return;
        }

        CommonDialogFragment.builder()
                .setTitle(ResourceUtils.getString("mpg_auth_success"))
                .setIconRes(ResourceUtils.getDrawableId("mpg_icon_success"))
                .setMessage("恭喜您已通过实名认证!")
                .setPositiveText(ResourceUtils.getString("mpg_confirm"), true)
                .setNegativeText(null, false)
                .setUnusedFlag(false)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setListener(new CommonDialogFragment.ActionListener() {
                    @Override
                    public void onDismiss() {
                        if (resultListener != null) {
                            resultListener.onResult(result);
                        }
                        dismiss();
                    }

                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }
                }).show(getActivity().getFragmentManager());
    }

    private boolean shouldShowCloseButton() {
        return fromType == RealNameAuthFrom.FROM_GAME.getFrom() ||
                fromType == RealNameAuthFrom.FROM_PAY.getFrom();
    }

    /**
     * Looks up the origin enum for type and returns its description, which serves as the page name
     * for analytics.
     */
    private String getDescByType(int type) {
        RealNameAuthFrom realNameAuthFrom = RealNameAuthFrom.getRightEnumType(type);
        return realNameAuthFrom.getDesc();
    }

    /**
     * No listener is given, so dismissing the failure dialog leaves this dialog open for another
     * attempt, and resultListener is not called.
     */
    private void showFailDialog(RealNameResult result) {
        if (getActivity() == null) {
            return;
        }

        CommonDialogFragment.builder()
                .setTitle(ResourceUtils.getString("mpg_real_name_auth_failed"))
                .setMessage(result.getReturnMsg())
                .setPositiveText(ResourceUtils.getString("mpg_ok"), true)
                .setNegativeText(null, false)
                .setUnusedFlag(false)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show(getActivity().getFragmentManager());
    }

    @Override
    public void onRealNameResult(RealNameResult result) {
        // Code 1001 is posted to EventBus before the success dialog appears, so subscribers learn
        // of the success before the user confirms it.
        if (result.isSuccess()) {
            EventBus.getInstance().post(1001);
            showSuccessDialog(result);
        } else {
            showFailDialog(result);
        }
    }

    @Override
    protected void bindViews() {
        // findViews must come first, because setupViews and bindClickListeners use the views it
        // assigns.
        View rootView = getView();
        findViews(rootView);
        setupViews();
        bindClickListeners();
    }

    @Override
    protected void onFirstLoad() {

    }


    @Override
    protected String getFragmentTag() {
        return "RealNameDialogFragment";
    }

    @Override
    public void showLoading() {
        // loadingView stays null until bindViews runs, so an early call is ignored.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before any views exist, and the page view is tracked under
        // the origin's description.
        registerResultReceiver();
        Analytics.trackPageShow(getDescByType(fromType));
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
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
