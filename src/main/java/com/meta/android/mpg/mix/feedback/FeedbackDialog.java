/*
 * Shows a feedback form labelled with the type it was created with. submit() trims the text and
 * refuses an empty one. Otherwise it disables the button and posts uuid, type, content and contact
 * through ApiClient. A successful server reply thanks the user and closes the dialog. A transport
 * failure or a non-200 reply turns the button back on and shows the message, or a generic one when
 * there is none.
 */
package com.meta.android.mpg.mix.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.base.ApiResponse;
import com.meta.android.mpg.mix.config.UrlConfig;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.util.Toaster;

import java.util.HashMap;
import java.util.Map;

/**
 * A feedback form: the user's text and an optional contact are posted to the server under the
 * feedback type the dialog was opened with.
 */
public class FeedbackDialog extends BaseDialogFragment {
    /**
     * Computed once, when the class is initialized, from the base URL resource at that time.
     */
    private static final String FEEDBACK_URL = UrlConfig.buildUrl("combine/feedback/v1/submit");
    private static final String ARG_TYPE = "feedback_type";

    private EditText contentInput;
    private EditText contactInput;
    private TextView submitButton;

    /**
     * The type is kept in the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static FeedbackDialog newInstance(String type) {
        FeedbackDialog dialog = new FeedbackDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    private String getFeedbackType() {
        // Null when the dialog was created without arguments, and then null is also sent as the
        // type.
        return getArguments() == null ? null : getArguments().getString(ARG_TYPE);
    }

    @Override
    protected void bindViews() {
        View view = getView();
        TextView typeText = view.findViewById(ResourceUtils.getId("tv_feedback_type"));
        contentInput = view.findViewById(ResourceUtils.getId("et_feedback_content"));
        contactInput = view.findViewById(ResourceUtils.getId("et_feedback_contact"));
        submitButton = view.findViewById(ResourceUtils.getId("btn_feedback_submit"));
        typeText.setText(getFeedbackType());
        view.findViewById(ResourceUtils.getId("iv_dialog_close")).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        submitButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed first, so e.g. "   " becomes "", shows the prompt and returns before the button
        // is touched.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toaster.show("请输入反馈内容");
            return;
        }
        // The button stays disabled while the request is out, so one tap posts once.
        submitButton.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", AccountStore.getInstance().getAccountInfo().uuid);
        params.put("type", getFeedbackType());
        params.put("content", content);
        // Optional: an untouched contact field is sent as "".
        params.put("contact", contactInput.getText().toString().trim());
        ApiClient.getInstance().requestResult(FEEDBACK_URL, params, new HttpCallback<ApiResponse<Object>>() {
            @Override
            public void onError(int code, String msg) {
                // Turned back on so the user can retry; an empty or null message falls back to the
                // generic retry text.
                submitButton.setEnabled(true);
                Toaster.show(TextUtils.isEmpty(msg) ? "提交失败，请稍后重试" : msg);
            }

            @Override
            public void onSuccess(ApiResponse<Object> result) {
                // An HTTP success can still carry a server refusal, which is sent through onError
                // with the server's code and message.
                if (result != null && result.isSuccess()) {
                    Toaster.show("感谢您的反馈");
                    dismiss();
                } else {
                    // A null reply becomes code -1 with a null message, which onError turns into
                    // the generic text.
                    onError(result == null ? -1 : result.code, result == null ? null : result.message);
                }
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
        return ResourceUtils.getLayoutId("mpg_dialog_feedback");
    }

    @Override
    protected String getStatisticsName() {
        // A fixed name for the page-time statistics, the same for every feedback type.
        return "FeedbackDialog";
    }
}
