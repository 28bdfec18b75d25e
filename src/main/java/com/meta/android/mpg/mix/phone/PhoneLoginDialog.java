/*
 * Logs in with a phone number and an SMS code. show builds the dialog, whose BaseDialog
 * constructor has already bound the views, then sets the callback and the back and close controls
 * before showing it. The login button follows the SMS view's completeness and calls
 * AccountService.loginByPhoneCode. Success dismisses and hands the account to the callback;
 * failure re-enables the button, shows the message and passes the code on. The back control
 * reopens the history account list with the same callback.
 */
package com.meta.android.mpg.mix.phone;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.view.OnLoginPanelListener;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.account.AccountService;
import com.meta.android.mpg.mix.base.ResultCallback;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.history.HistoryLoginDialog;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.ui.BaseDialog;
import com.meta.android.mpg.mix.util.DensityUtils;
import com.meta.android.mpg.mix.util.Toaster;

/**
 * Phone number and SMS code login.
 */
public class PhoneLoginDialog extends BaseDialog {

    /**
     * Set by show() after the constructor, so bindViews' listeners read it when clicked.
     */
    private LoginCallback callback;
    private SmsVerifyCodeView smsVerifyCodeView;
    private TextView loginButton;
    private View backView;
    private View closeView;

    /**
     * Private, so instances come only from show, which also sets the callback and the controls.
     */
    private PhoneLoginDialog(Activity activity) {
        super(activity);
    }

    /**
     * @param canGoBack       shows a back control that returns to the history account list
     * @param isFromFloatView opened from the float view (an account is already logged in): the
     *                        dialog can be closed without logging in
     */
    public static void show(Activity activity, boolean canGoBack, boolean isFromFloatView, LoginCallback callback) {
        PhoneLoginDialog dialog = new PhoneLoginDialog(activity);
        dialog.callback = callback;
        // backView and closeView are already set here, because the BaseDialog constructor ran
        // bindViews.
        dialog.backView.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
        dialog.closeView.setVisibility(isFromFloatView ? View.VISIBLE : View.GONE);
        // When not opened from the float view, back and outside taps cannot close the dialog, so
        // leaving it requires a login or the back control.
        dialog.setCancelable(isFromFloatView);
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_phone_login_dialog");
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getWidth() {
        return DensityUtils.getDialogWidth(context);
    }

    @Override
    public void bindViews() {
        smsVerifyCodeView = rootView.findViewById(ResourceUtils.getId("mpg_sms_verify_code_view"));
        loginButton = rootView.findViewById(ResourceUtils.getId("mpg_btn_phone_login"));
        backView = rootView.findViewById(ResourceUtils.getId("mpg_iv_phone_login_back"));
        closeView = rootView.findViewById(ResourceUtils.getId("mpg_iv_phone_login_close"));

        // Requests login codes, unlike the forgotten-password codes used in the password dialog.
        smsVerifyCodeView.setVerifyCodeType(LoginType.LOGIN);
        // Disabled until the SMS view's listener reports that number and code are complete.
        loginButton.setEnabled(false);
        smsVerifyCodeView.setOnLoginPanelListener(new OnLoginPanelListener() {
            @Override
            public void onLoginPanelStateChanged(boolean canLogin) {
                loginButton.setEnabled(canLogin);
            }
        });
        loginButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                login();
            }
        });
        backView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Dismissed before the history list opens so the two dialogs do not stack, and the
                // same callback is passed on so a login there still reaches this caller.
                dismiss();
                HistoryLoginDialog.show(getActivity(), callback);
            }
        });
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Closing here calls neither loginSuccess nor loginFail on the callback.
                dismiss();
            }
        });
    }

    private void login() {
        // Disabled for the request so repeated taps send one login; only the error path turns it
        // back on, since success dismisses.
        loginButton.setEnabled(false);
        AccountService.getInstance().loginByPhoneCode(smsVerifyCodeView.getPhoneNumber(),
                smsVerifyCodeView.getVerifyCode(), new ResultCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        // The dialog is dismissed before the callback, so the caller sees it
                        // already gone.
                        dismiss();
                        if (callback != null) {
                            callback.loginSuccess(accountInfo);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loginButton.setEnabled(true);
                        Toaster.show(context, msg);
                        // Every failure is reported to the callback as well as shown, so the
                        // caller can react while the user retries here.
                        if (callback != null) {
                            callback.loginFail(code, msg);
                        }
                    }
                });
    }
}
