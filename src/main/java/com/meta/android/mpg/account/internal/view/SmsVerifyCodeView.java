/*
 * A phone-number and SMS-code input pair with a request-code button and a 60-second resend
 * countdown. Text watchers on both fields keep phoneValid and codeValid current and report both
 * flags ANDed together to the OnLoginPanelListener after every change. A tap on the button asks
 * AccountService to send a code, using the locked number if one is set and otherwise the typed
 * one. setVerifyCodeType must be called before any tap, because the request and the analytics read
 * its name. The button stays disabled while a request is pending and, after a code is sent, until
 * the countdown ends; reset clears the inputs and stops the timer.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.util.Toaster;
import com.meta.android.mpg.mix.text.SimpleTextWatcher;
import com.meta.android.mpg.mix.account.AccountService;
import com.meta.android.mpg.mix.base.ResultCallback;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.analytics.Analytics;

/**
 * 短信
 */

public class SmsVerifyCodeView extends LinearLayout {
    /**
     * Both flags start false, so the listener sees false until each field reaches its minimum
     * length.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;

    /**
     * 输入的手机号
     */
    private EditText phoneEditText;

    /**
     * 输入的验证码
     */
    private EditText verifyCodeEditText;

    /**
     * 获取验证码的按钮
     */
    private TextView getCodeButton;

    /**
     * 登录面板的监听
     */
    private OnLoginPanelListener loginPanelListener;

    /**
     * 获取短信的计时器
     */
    CountDownTimer countDownTimer;

    /**
     * 验证码类型
     */
    private LoginType verifyCodeType;

    /**
     * 锁定的手机号
     */
    private String lockedPhone;

    public SmsVerifyCodeView(Context context) {
        this(context, null);
    }

    public SmsVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 掩码处理
     */
    private String maskPhone(String phone) {
        // Only an 11-character number is masked, keeping the first three and last four characters:
        // "12345678901" becomes "123****8901". Any other length, null or empty input gives an
        // empty string.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7, 11);
        }
        return "";
    }

    /**
     * 通知登录面板状态监听
     */
    private void notifyLoginState() {

        if (loginPanelListener != null) {
            // The login panel is reported ready only when both fields pass their length checks.
            loginPanelListener.onLoginPanelStateChanged(phoneValid && codeValid);
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(context, ResourceUtils.getLayoutId("mpg_view_sms_verify_code"), this);
        phoneEditText = findViewById(ResourceUtils.getId("et_phone_number"));
        verifyCodeEditText = findViewById(ResourceUtils.getId("et_verify_code"));
        getCodeButton = findViewById(ResourceUtils.getId("btn_get_verify_code"));
        phoneEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, at 11 or more characters, so a masked locked number
                // such as "123****8901" also counts as valid.
                phoneValid = !TextUtils.isEmpty(s) && s.length() >= 11;
                notifyLoginState();
            }
        });
        verifyCodeEditText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Four or more characters make the code valid.
                codeValid = !TextUtils.isEmpty(s) && s.length() >= 4;
                notifyLoginState();
            }
        });
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked number takes priority over the field text, which may be masked or may
                // differ from it.
                String phone = TextUtils.isEmpty(lockedPhone) ? phoneEditText.getText().toString() : lockedPhone;

                // Uses the same 11-character minimum as the phone watcher.
                if (phone.length() < 11) {
                    Toaster.show(getContext(), "请输入正确的手机号码");
                    return;
                }
                verifyCodeEditText.requestFocus();
                verifyCodeEditText.setSelection(verifyCodeEditText.getText().length());
                // Disabled before the request so repeated taps can't send more while it is
                // pending. The error path and the not-sent path below re-enable it.
                getCodeButton.setEnabled(false);

                Analytics.trackVerifyCodeRequest(verifyCodeType.name());
                AccountService.getInstance().requestByType(verifyCodeType, phone, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        getCodeButton.setEnabled(true);
                        Analytics.trackVerifyCodeResult(verifyCodeType.name(), "failed", errorMessage);
                        Toaster.show(getContext(), errorMessage);
                    }

                    @Override
                    public void onSuccess(Boolean sent) {
                        // A sent code starts the countdown, which keeps the button disabled; a
                        // result of false re-enables it at once.
                        if (sent) {
                            Analytics.trackVerifyCodeResult(verifyCodeType.name(), "success", "发送成功");
                            startCountDown();
                        } else {
                            Analytics.trackVerifyCodeResult(verifyCodeType.name(), "failed", "发送失败");
                            getCodeButton.setEnabled(true);
                        }
                        Toaster.show(getContext(), sent ? "验证码发送成功" : "验证码发送失败");
                    }
                });
            }
        });
    }

    /**
     * 解除锁定手机号
     */
    public void unlockPhone() {
        if (phoneEditText != null) {
            lockedPhone = null;
            phoneEditText.setEnabled(true);
            // Clearing the text runs the phone watcher, so the listener is told the panel is no
            // longer ready.
            phoneEditText.setText("");
            phoneEditText.requestFocus();
        }
    }

    /**
     * 锁定手机号
     *
     * @param phone 要锁定的手机号
     */
    public void lockPhone(String phone, String newPhone) {
        if (phoneEditText != null) {
            // Requests and getPhoneNumber use phone, while the field only displays newPhone.
            lockedPhone = phone;
            phoneEditText.setEnabled(false);
            phoneEditText.setText(newPhone);
        }
    }

    /**
     * 锁定手机号
     *
     * @param phone      要锁定的手机号
     * @param needMaking 是否需要掩码
     */
    public void lockPhone(String phone, boolean needMaking) {
        if (phoneEditText != null) {
            lockedPhone = phone;
            phoneEditText.setEnabled(false);
            // Masking changes only what is shown, and lockedPhone keeps the full number. A number
            // whose length is not 11 shows as an empty field.
            if (needMaking) {
                phone = maskPhone(phone);
            }
            phoneEditText.setText(phone);
        }
    }

    /**
     * 复位视图
     */
    public void reset() {
        // Clearing both fields fires the watchers, which report false to the listener. lockedPhone
        // is left as it is.
        phoneEditText.setText("");
        verifyCodeEditText.setText("");
        getCodeButton.setText(ResourceUtils.getString("mpg_get_verify_code"));
        getCodeButton.setEnabled(true);
        // Cancelling stops onFinish from later relabelling and re-enabling the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * @return 手机号码
     */
    public String getPhoneNumber() {
        // A locked number takes priority, so a masked display is never returned. Otherwise the
        // field text is returned, or an empty string if the field is empty.
        return !TextUtils.isEmpty(lockedPhone) ? lockedPhone : TextUtils.isEmpty(phoneEditText.getText()) ? ""
                : phoneEditText.getText().toString();
    }

    /**
     * @return 验证码
     */
    public String getVerifyCode() {
        return TextUtils.isEmpty(verifyCodeEditText.getText()
        ) ? "" : verifyCodeEditText.getText().toString();
    }

    /**
     * 监听登录状态
     */
    public void setOnLoginPanelListener(OnLoginPanelListener listener) {
        this.loginPanelListener = listener;
    }

    /**
     * 设置手机号输入框的提示
     */
    public void setPhoneEditTextHint(String hintPhoneStr) {
        if (phoneEditText != null) {
            phoneEditText.setHint(hintPhoneStr);
        }
    }

    /**
     * 设置手机号输入框的焦点变化监听
     */
    public void setPhoneEtFocusChangeListener(OnFocusChangeListener l) {
        if (phoneEditText != null) {
            phoneEditText.setOnFocusChangeListener(l);
        }
    }

    /**
     * 设置验证码输入框的焦点变化监听
     */
    public void setVerifyCodeEtFocusChangeListener(OnFocusChangeListener l) {
        if (phoneEditText != null) {
            verifyCodeEditText.setOnFocusChangeListener(l);
        }
    }

    /**
     * 设置验证码类型，用于发送验证码和上传日志
     */
    public void setVerifyCodeType(LoginType verifyCodeType) {
        this.verifyCodeType = verifyCodeType;
    }

    /**
     * 启动计时器
     */
    private void startCountDown() {
        // The old timer is cancelled first, so only one timer drives the button label at a time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        getCodeButton.setEnabled(false);
        //                            启动计时
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(ResourceUtils.formatString("mpg_get_verify_code_countdown", (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(ResourceUtils.getString("mpg_get_verify_code_again"));
                String phone = phoneEditText.getText().toString().trim();
                // The button is re-enabled only when the trimmed field text is exactly 11
                // characters, which a masked locked number also meets.
                getCodeButton.setEnabled(!TextUtils.isEmpty(phone) && phone.length() == 11);
            }
        };
        countDownTimer.start();
    }

}
