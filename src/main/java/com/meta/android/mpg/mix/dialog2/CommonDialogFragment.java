/*
 * Confirmation-style dialog with an optional icon, title and message and up to two buttons,
 * configured through setters or the nested Builder and drawn by bindViews. Builder.show copies its
 * values into a new fragment and shows it under a fixed tag, so the base class replaces any
 * earlier instance. A button click dismisses the dialog first and then calls the ActionListener,
 * and every dismissal also reports onDismiss. In onCreate the width is set to 80% of the screen,
 * capped at 276 dp, and the dialog is centered with animation style 0.
 */
package com.meta.android.mpg.mix.dialog2;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.click.ClickChecker;
import com.meta.android.mpg.mix.util.DensityUtils;

public class CommonDialogFragment extends BaseDialogFragment {
    private boolean canceledOnTouchOutside;
    private boolean cancelable;
    /**
     * Computed in onCreate and read back by the base class through getDialogWidth.
     */
    private int dialogWidth;
    /**
     * Returned as the window dim by getDimAmount; Builder has no setter for it, so dialogs shown
     * through the Builder pass its default of 0.
     */
    private float dimAmount;
    /**
     * A value above 0 shows the icon; 0 or less hides it.
     */
    private int iconRes;
    /**
     * May be null; every callback checks it before use.
     */
    private ActionListener listener;
    private CharSequence message;
    private String negativeText;
    private String positiveText;
    private boolean showNegative;
    private boolean showPositive;
    private String title;

    /**
     * Callbacks for the two buttons and for any dismissal of the dialog.
     */
    public interface ActionListener {
        void onDismiss();

        void onNegative();

        void onPositive();
    }

    /**
     * Holds settings until show; both buttons, outside-touch cancel and cancelability default to
     * on.
     */
    public static class Builder {
        private boolean canceledOnTouchOutside;
        private boolean cancelable;
        private float dimAmount;
        private int iconRes;
        private ActionListener listener;
        private CharSequence message;
        private String negativeText;
        private String positiveText;
        private boolean showNegative;
        private boolean showPositive;
        private String title;
        private boolean unusedFlag;

        public Builder() {
            this.showNegative = true;
            this.showPositive = true;
            this.unusedFlag = true;
            this.canceledOnTouchOutside = true;
            this.cancelable = true;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setListener(ActionListener actionListener) {
            this.listener = actionListener;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The text may be null or empty, in which case bindViews falls back to a default label;
         * passing false for show hides the button whatever the text.
         */
        public Builder setNegativeText(String text, boolean show) {
            this.showNegative = show;
            this.negativeText = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Creates a new fragment on every call and copies each setting across. Because the tag is
         * fixed, a second call replaces a dialog still open under that tag.
         */
        public void show(FragmentManager fragmentManager) {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.setTitle(this.title);
            commonDialogFragment.setMessage(this.message);
            commonDialogFragment.setIconRes(this.iconRes);
            commonDialogFragment.setUnusedFlag(this.unusedFlag);
            commonDialogFragment.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            commonDialogFragment.setDimAmount(this.dimAmount);
            commonDialogFragment.setListener(this.listener);
            commonDialogFragment.setPositiveText(this.positiveText);
            commonDialogFragment.setShowPositive(this.showPositive);
            commonDialogFragment.setNegativeText(this.negativeText);
            commonDialogFragment.setShowNegative(this.showNegative);
            commonDialogFragment.setDialogCancelable(this.cancelable);
            commonDialogFragment.show(fragmentManager, "CommonDialogFragment");
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setPositiveText(String text, boolean show) {
            this.showPositive = show;
            this.positiveText = text;
            return this;
        }

        public Builder setUnusedFlag(boolean unusedFlag) {
            this.unusedFlag = unusedFlag;
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setListener(ActionListener actionListener) {
        this.listener = actionListener;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setNegativeText(String text) {
        this.negativeText = text;
    }

    public void setPositiveText(String text) {
        this.positiveText = text;
    }

    public void setShowNegative(boolean showNegative) {
        this.showNegative = showNegative;
    }

    public void setShowPositive(boolean showPositive) {
        this.showPositive = showPositive;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnusedFlag(boolean unusedFlag) {
    }

    @Override
    protected void bindViews() {
        // Called by the base class from onViewCreated, so getView is already set. View ids are
        // resolved by name, and each part is shown or hidden from the current field values.
        View view = getView();
        ImageView iconView = view.findViewById(ResourceUtils.getId("iv_dlg_icon"));
        TextView titleView = view.findViewById(ResourceUtils.getId("tv_dlg_title"));
        TextView messageView = view.findViewById(ResourceUtils.getId("tv_dlg_message"));
        View splitLineView = view.findViewById(ResourceUtils.getId("view_split_line"));
        TextView negativeButton = view.findViewById(ResourceUtils.getId("btn_dlg_negative"));
        TextView positiveButton = view.findViewById(ResourceUtils.getId("btn_dlg_positive"));
        if (this.iconRes > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(this.iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats null and empty alike, so an unset title hides the view.
        if (TextUtils.isEmpty(this.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(this.title);
        }
        if (TextUtils.isEmpty(this.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        }
        if (this.showNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            String text = this.negativeText;
            if (TextUtils.isEmpty(text)) {
                // Default label used when no negative text was supplied.
                text = "取消";
            }
            negativeButton.setText(text);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the click check, so a rejected click still closes the
                    // dialog but skips onNegative.
                    CommonDialogFragment.this.dismiss();
                    if (!ClickChecker.isClickAllowed() || CommonDialogFragment.this.listener == null) {
                        return;
                    }
                    CommonDialogFragment.this.listener.onNegative();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        if (this.showPositive) {
            positiveButton.setVisibility(View.VISIBLE);
            String text = this.positiveText;
            if (TextUtils.isEmpty(text)) {
                // Default label used when no positive text was supplied.
                text = "确定";
            }
            positiveButton.setText(text);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the negative button: the dialog closes first, and onPositive
                    // runs only if ClickChecker allows the click and a listener is set.
                    CommonDialogFragment.this.dismiss();
                    if (!ClickChecker.isClickAllowed() || CommonDialogFragment.this.listener == null) {
                        return;
                    }
                    CommonDialogFragment.this.listener.onPositive();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        // The divider separates two buttons, so it is shown only when both buttons are visible.
        splitLineView.setVisibility((this.showPositive && this.showNegative) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getAnimationStyle() {
        // Zero replaces the base class's left-slide style for this dialog.
        return 0;
    }

    @Override
    protected int getDialogWidth() {
        return this.dialogWidth;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_common_dialog_fragment");
    }

    @Override
    protected String getStatisticsName() {
        return "CommonDialogFragment";
    }

    /**
     * Backed by a field so the Builder's setting reaches onViewCreated, which reads it when the
     * view is created.
     */
    @Override
    protected boolean isCanceledOnTouchOutside() {
        return this.canceledOnTouchOutside;
    }

    /**
     * No one-time loading is needed, because everything is bound in bindViews.
     */
    @Override
    protected void onFirstLoad() {
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (this.listener != null) {
            this.listener.onDismiss();
        }
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Replaces the base 0.7 with the field, whose default is 0.
     */
    @Override
    protected float getDimAmount() {
        return this.dimAmount;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate has set the style and before onResume sizes the window.
        // Example: a 1080 px screen gives 864; if 276 dp converts to 828 px, the width becomes
        // 828. On a 600 px screen, 480 stays because it is under the cap.
        int width = (int) (DensityUtils.getScreenWidth(getActivity()) * 0.8d);
        this.dialogWidth = width;
        if (width > DensityUtils.dp2px(getActivity(), 276.0f)) {
            this.dialogWidth = DensityUtils.dp2px(getActivity(), 276.0f);
        }
    }

    @Override
    public boolean isDialogCancelable() {
        return this.cancelable;
    }
}
