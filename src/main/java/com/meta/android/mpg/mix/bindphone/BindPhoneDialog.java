/*
 * Shows a dialog where the user enters a phone number and an SMS code to bind a phone, or to
 * replace the bound one. show() sets the mode and the source screen, then adds the fragment.
 * bindViews() wires the SMS input view so it turns the bind button on and off as its input
 * changes. A tap sends the number and code through AccountService. On success the dialog closes;
 * on failure the button comes back and the message is shown.
 */
package com.meta.android.mpg.mix.bindphone;

import android.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.view.OnLoginPanelListener;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.account.AccountService;
import com.meta.android.mpg.mix.base.ResultCallback;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.util.Toaster;

/**
 * Binds a phone to the account, or replaces the bound one, with an SMS code. The server returns the
 * updated account, which AccountStore stores and then posts event 1004 for the screens.
 */
public class BindPhoneDialog extends BaseDialogFragment {
    private static final String TAG = "BindPhoneDialog";

    /**
     * True when the account already has a phone; it picks the "change" title and the new-number
     * hint instead of the plain bind wording.
     */
    private boolean bound;
    /**
     * The screen that opened the dialog; it names the page in the page-time statistics.
     */
    private String from;

    private SmsVerifyCodeView smsVerifyCodeView;
    private TextView bindButton;

    /**
     * Sets mode and source on the instance before showing, so bindViews() sees them when the view
     * is built.
     */
    public static void show(FragmentManager fragmentManager, boolean bound, String from) {
        BindPhoneDialog dialog = new BindPhoneDialog();
        dialog.bound = bound;
        dialog.from = from;
        dialog.show(fragmentManager, TAG);
    }

    @Override
    protected void bindViews() {
        View view = getView();
        TextView titleText = view.findViewById(ResourceUtils.getId("tv_dialog_title"));
        smsVerifyCodeView = view.findViewById(ResourceUtils.getId("sms_verify_code_view"));
        bindButton = view.findViewById(ResourceUtils.getId("btn_bind"));
        titleText.setText(bound ? "修改绑定手机" : "绑定手机");
        // Tags the SMS view with the bind-phone type so its code request is for binding rather
        // than login.
        smsVerifyCodeView.setVerifyCodeType(LoginType.BIND_PHONE);
        smsVerifyCodeView.setPhoneEditTextHint(bound ? "请输入新的手机号" : "请输入手机号");
        view.findViewById(ResourceUtils.getId("iv_dialog_close")).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        // Starts disabled; only the SMS view's state callback below turns it on, once it reports
        // its input as enabled.
        bindButton.setEnabled(false);
        smsVerifyCodeView.setOnLoginPanelListener(new OnLoginPanelListener() {
            @Override
            public void onLoginPanelStateChanged(boolean enabled) {
                bindButton.setEnabled(enabled);
            }
        });
        bindButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                bindPhone();
            }
        });
    }

    private void bindPhone() {
        // Disabled while the request is out, so repeated taps do not send twice; only the error
        // path turns it back on, because success closes the dialog.
        bindButton.setEnabled(false);
        // Number and code are read at tap time from the SMS view, not cached when they were typed.
        AccountService.getInstance().getPhoneBindInfo(smsVerifyCodeView.getPhoneNumber(), smsVerifyCodeView.getVerifyCode(),
                new ResultCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        Toaster.show("手机绑定成功");
                        dismiss();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Re-enabled so the user can correct the input and retry; the server's
                        // message is shown as is.
                        bindButton.setEnabled(true);
                        Toaster.show(msg);
                    }
                });
    }

    @Override
    protected void onFirstLoad() {
    }

    @Override
    protected int getDialogWidth() {
        return getMaxWidth(340);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_dialog_bind_phone");
    }

    @Override
    protected String getStatisticsName() {
        // Yields e.g. "BindPhoneDialog_settings" for from "settings", or "BindPhoneDialog_null"
        // when show() was given null.
        return TAG + "_" + from;
    }
}
