/*
 * Shows a modal prompt that asks the user to confirm abandoning a payment. The close icon and the
 * continue button only dismiss it, without notifying anyone. The cancel button runs the caller's
 * ConfirmCallback and then dismisses. In onCreate, after the content is built, the window width is
 * set to 90% of the screen's shorter side.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.util.DensityUtils;

public class CancelConfirmDialog extends Dialog {
    private final Activity activity;
    private ImageView closeIcon;
    private TextView cancelButton;
    private TextView continueButton;
    private final ConfirmCallback callback;

    /**
     * Implemented by the caller. It is invoked only from the cancel button, and only when a
     * non-null instance was passed in.
     */
    interface ConfirmCallback {
        void onConfirm();
    }

    public CancelConfirmDialog(Activity context, ConfirmCallback callback) {
        // The dialog theme is resolved by name at runtime through ResourceUtils.
        super(context, ResourceUtils.getStyleId(context, "MpgSDKDialogFragmentStyle"));
        this.activity = context;
        this.callback = callback;
    }

    public static void show(Activity activity, ConfirmCallback callback) {
        CancelConfirmDialog dialog = new CancelConfirmDialog(activity, callback);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId("mpg_pay_cancel_confirm_dialog"), null);
        setContentView(contentView);

        closeIcon = contentView.findViewById(ResourceUtils.getId("iv_dialog_close"));
        cancelButton = contentView.findViewById(ResourceUtils.getId("btn_cancel"));
        continueButton = contentView.findViewById(ResourceUtils.getId("btn_continue"));

        // One listener instance serves both the close icon and the continue button, since both
        // just close the dialog and leave the callback untouched.
        SafeClickListener dismissListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        };
        closeIcon.setOnClickListener(dismissListener);
        continueButton.setOnClickListener(dismissListener);

        // Confirms cancelling the payment, then closes the dialog
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The callback is optional. With null, the cancel button only closes the dialog.
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
            }
        });

        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // For example, a 1080x2340 screen gives a minimum of 1080 and a width of 972. Using
            // the shorter side keeps that width the same when the screen is rotated.
            double screenSize = Math.min(DensityUtils.getScreenWidth(activity),
                    DensityUtils.getScreenHeight(activity));
            params.width = (int) (screenSize * 0.9d);
            getWindow().setAttributes(params);
        }
    }
}
