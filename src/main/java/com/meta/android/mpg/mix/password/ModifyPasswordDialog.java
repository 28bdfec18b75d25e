/*
 * Runs the password change as two panels inside one dialog. onFirstLoad reads the logged-in
 * account and locks the SMS view to that account's bound phone. The next button is enabled only
 * while the SMS view reports complete input; checkPhoneCode sends phone and code, keeps the
 * returned signCode and switches to the password panel. setPassword then sends the account, the
 * new password and that signCode together, and closes the dialog on success.
 */
package com.meta.android.mpg.mix.password;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.view.OnLoginPanelListener;
import com.meta.android.mpg.account.internal.view.PasswordEditText;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.account.AccountService;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.base.ResultCallback;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.AccountPhoneInfo;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.util.Toaster;

/**
 * Changes the account's password in two steps: an SMS code sent to the account's bound phone is
 * checked, then the new password is set with the sign code that check returned.
 */
public class ModifyPasswordDialog extends BaseDialogFragment {
    /**
     * Serves as both the fragment tag in show and the statistics name.
     */
    private static final String TAG = "ModifyPasswordDialog";

    /**
     * Whether back, an outside tap or the close icon may close the dialog.
     */
    private boolean cancelable;
    private String account;
    /**
     * Null until a phone check succeeds; bindViews picks the panel from it, so a bindViews run
     * after the check opens on the password panel.
     */
    private String signCode;

    private SmsVerifyCodeView smsVerifyCodeView;
    private TextView nextButton;
    private View verifyStep;
    private View passwordStep;
    private PasswordEditText passwordInput;
    private TextView submitButton;

    public static void show(FragmentManager fragmentManager, boolean cancelable) {
        ModifyPasswordDialog dialog = new ModifyPasswordDialog();
        // Set on the instance before show, so bindViews and both cancel overrides read the
        // caller's choice.
        dialog.cancelable = cancelable;
        dialog.show(fragmentManager, TAG);
    }

    @Override
    protected void bindViews() {
        View view = getView();
        View closeView = view.findViewById(ResourceUtils.getId("iv_dialog_close"));
        verifyStep = view.findViewById(ResourceUtils.getId("ll_step_verify"));
        passwordStep = view.findViewById(ResourceUtils.getId("ll_step_password"));
        smsVerifyCodeView = view.findViewById(ResourceUtils.getId("sms_verify_code_view"));
        nextButton = view.findViewById(ResourceUtils.getId("btn_next"));
        passwordInput = view.findViewById(ResourceUtils.getId("et_new_password"));
        submitButton = view.findViewById(ResourceUtils.getId("btn_submit"));

        // The close icon is hidden exactly when back and outside taps are also disabled, since all
        // three read the same flag.
        closeView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        // Marks the SMS view's code as a forgotten-password code rather than a login code.
        smsVerifyCodeView.setVerifyCodeType(LoginType.FORGET_PASSWORD);
        // Stays disabled until the SMS view's listener reports that phone and code are complete.
        nextButton.setEnabled(false);
        smsVerifyCodeView.setOnLoginPanelListener(new OnLoginPanelListener() {
            @Override
            public void onLoginPanelStateChanged(boolean enabled) {
                nextButton.setEnabled(enabled);
            }
        });
        nextButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                checkPhoneCode();
            }
        });
        submitButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                setPassword();
            }
        });
        // No signCode yet means the verify panel; otherwise the password panel.
        showStep(signCode == null);
    }

    private void showStep(boolean verify) {
        verifyStep.setVisibility(verify ? View.VISIBLE : View.GONE);
        passwordStep.setVisibility(verify ? View.GONE : View.VISIBLE);
    }

    /**
     * The bound phone is fetched once; the code request needs its encrypted form, the field shows
     * the masked one.
     */
    @Override
    protected void onFirstLoad() {
        account = AccountStore.getInstance().getAccountInfo().account;
        AccountService.getInstance().checkAccountPhone(account, new ResultCallback<AccountPhoneInfo>() {
            @Override
            public void onSuccess(AccountPhoneInfo info) {
                // The answer may arrive without info, or before bindViews has set the view; in
                // either case the phone is simply not locked.
                if (info != null && smsVerifyCodeView != null) {
                    smsVerifyCodeView.lockPhone(info.phoneEncrypt, info.phone);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Toaster.show(msg);
            }
        });
    }

    private void checkPhoneCode() {
        // Disabled while the check runs so repeated taps send no second request; both outcomes
        // turn it back on.
        nextButton.setEnabled(false);
        AccountService.getInstance().checkPhone(smsVerifyCodeView.getPhoneNumber(), smsVerifyCodeView.getVerifyCode(),
                new ResultCallback<PhoneCheckResult>() {
                    @Override
                    public void onSuccess(PhoneCheckResult result) {
                        nextButton.setEnabled(true);
                        // A success with no signCode counts as a failure, because setPassword
                        // cannot proceed without it.
                        if (result == null || TextUtils.isEmpty(result.signCode)) {
                            Toaster.show("验证失败，请重试");
                            return;
                        }
                        signCode = result.signCode;
                        // The panels exist only after bindViews, so without a view the signCode is
                        // kept and the switch is skipped.
                        if (passwordStep != null) {
                            showStep(false);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        nextButton.setEnabled(true);
                        Toaster.show(msg);
                    }
                });
    }

    private void setPassword() {
        String password = passwordInput.getText().toString();
        // An empty password is rejected here without a request; no other check on the password is
        // made in this method.
        if (TextUtils.isEmpty(password)) {
            Toaster.show("请输入新密码");
            return;
        }
        // Re-enabled only on error; success dismisses the dialog instead.
        submitButton.setEnabled(false);
        AccountService.getInstance().setPassword(account, password, signCode, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                Toaster.show("密码修改成功");
                dismiss();
            }

            @Override
            public void onError(int code, String msg) {
                submitButton.setEnabled(true);
                Toaster.show(msg);
            }
        });
    }

    @Override
    protected boolean isDialogCancelable() {
        return cancelable;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return cancelable;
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
        return ResourceUtils.getLayoutId("mpg_dialog_modify_password");
    }

    @Override
    protected String getStatisticsName() {
        return TAG;
    }
}
