package com.meta.android.mpg.mix.dialog2;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.click.ClickChecker;
import com.meta.android.mpg.mix.util.DensityUtils;

/**
 * A centered dialog with an optional icon, title and message and up to two buttons. It is
 * configured through setters before it is shown, normally via Builder.
 */
public class CommonDialogFragment extends BaseDialogFragment {
    private boolean canceledOnTouchOutside;
    private boolean cancelable;
    private int dialogWidth;
    private float dimAmount;
    private int iconRes;
    private ActionListener listener;
    private CharSequence message;
    private String negativeText;
    private String positiveText;
    private boolean showNegative;
    private boolean showPositive;
    private String title;

    public interface ActionListener {
        void onDismiss();

        void onNegative();

        void onPositive();
    }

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

        /**
         * Both buttons are shown by default, and the dialog is cancelable and closes on an outside
         * touch. dimAmount defaults to 0, which means no dim unless a value is set.
         */
        public Builder() {
            this.showNegative = true;
            this.showPositive = true;
            this.unusedFlag = true;
            this.canceledOnTouchOutside = true;
            this.cancelable = true;
        }

        public Builder setIconRes(int i) {
            this.iconRes = i;
            return this;
        }

        public Builder setListener(ActionListener actionListener) {
            this.listener = actionListener;
            return this;
        }

        public Builder setMessage(CharSequence charSequence) {
            this.message = charSequence;
            return this;
        }

        public Builder setTitle(String str) {
            this.title = str;
            return this;
        }

        /**
         * The flag controls whether the button is visible. A null or empty text falls back to the
         * default label at bind time.
         */
        public Builder setNegativeText(String str, boolean z) {
            this.showNegative = z;
            this.negativeText = str;
            return this;
        }

        public Builder setCancelable(boolean z) {
            this.cancelable = z;
            return this;
        }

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
            // Always uses the same tag, so the base show() removes any CommonDialogFragment
            // already showing before this one is added.
            commonDialogFragment.show(fragmentManager, "CommonDialogFragment");
        }

        public Builder setCanceledOnTouchOutside(boolean z) {
            this.canceledOnTouchOutside = z;
            return this;
        }

        public Builder setPositiveText(String str, boolean z) {
            this.showPositive = z;
            this.positiveText = str;
            return this;
        }

        public Builder setUnusedFlag(boolean z) {
            this.unusedFlag = z;
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setDimAmount(float f) {
        this.dimAmount = f;
    }

    public void setListener(ActionListener actionListener) {
        this.listener = actionListener;
    }

    public void setMessage(CharSequence charSequence) {
        this.message = charSequence;
    }

    public void setNegativeText(String str) {
        this.negativeText = str;
    }

    public void setPositiveText(String str) {
        this.positiveText = str;
    }

    public void setShowNegative(boolean z) {
        this.showNegative = z;
    }

    public void setShowPositive(boolean z) {
        this.showPositive = z;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    /**
     * The value is ignored; the fragment keeps no state for this flag.
     */
    public void setUnusedFlag(boolean z) {
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    protected void bindViews() {
        View view = getView();
        ImageView imageView = (ImageView) view.findViewById(ResourceUtils.getId("iv_dlg_icon"));
        TextView textView = (TextView) view.findViewById(ResourceUtils.getId("tv_dlg_title"));
        TextView textView2 = (TextView) view.findViewById(ResourceUtils.getId("tv_dlg_message"));
        View splitLineView = view.findViewById(ResourceUtils.getId("view_split_line"));
        TextView textView3 = (TextView) view.findViewById(ResourceUtils.getId("btn_dlg_negative"));
        TextView textView4 = (TextView) view.findViewById(ResourceUtils.getId("btn_dlg_positive"));
        // Only positive resource ids show the icon; 0, the default, hides it.
        if (this.iconRes > 0) {
            imageView.setVisibility(0);
            imageView.setImageResource(this.iconRes);
        } else {
            imageView.setVisibility(8);
        }
        if (TextUtils.isEmpty(this.title)) {
            textView.setVisibility(8);
        } else {
            textView.setVisibility(0);
            textView.setText(this.title);
        }
        if (TextUtils.isEmpty(this.message)) {
            textView2.setVisibility(8);
        } else {
            textView2.setVisibility(0);
            textView2.setText(this.message);
        }
        if (this.showNegative) {
            textView3.setVisibility(0);
            String str = this.negativeText;
            if (TextUtils.isEmpty(str)) {
                str = "取消";
            }
            textView3.setText(str);
            textView3.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view2) {
                    // The dialog is dismissed before the click check, so even a click that
                    // ClickChecker rejects still closes the dialog without notifying the listener.
                    CommonDialogFragment.this.dismiss();
                    if (!ClickChecker.isClickAllowed() || CommonDialogFragment.this.listener == null) {
                        return;
                    }
                    CommonDialogFragment.this.listener.onNegative();
                }
            });
        } else {
            textView3.setVisibility(8);
        }
        if (this.showPositive) {
            textView4.setVisibility(0);
            String str2 = this.positiveText;
            if (TextUtils.isEmpty(str2)) {
                str2 = "确定";
            }
            textView4.setText(str2);
            textView4.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view2) {
                    // Same order as the negative button: the dialog closes first, then onPositive
                    // runs only if clicks are allowed and a listener is set.
                    CommonDialogFragment.this.dismiss();
                    if (!ClickChecker.isClickAllowed() || CommonDialogFragment.this.listener == null) {
                        return;
                    }
                    CommonDialogFragment.this.listener.onPositive();
                }
            });
        } else {
            textView4.setVisibility(8);
        }
        // The divider is only shown when both buttons are visible.
        splitLineView.setVisibility((this.showPositive && this.showNegative) ? 0 : 8);
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    protected int getAnimationStyle() {
        // Returning 0 turns off the slide animation used by the base class.
        return 0;
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    protected int getDialogWidth() {
        return this.dialogWidth;
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    protected int getGravity() {
        // 17 is the center gravity value.
        return 17;
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_common_dialog_fragment");
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    protected String getStatisticsName() {
        return "CommonDialogFragment";
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    protected boolean isCanceledOnTouchOutside() {
        return this.canceledOnTouchOutside;
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    protected void onFirstLoad() {
    }

    public void setCanceledOnTouchOutside(boolean z) {
        this.canceledOnTouchOutside = z;
    }

    public void setDialogCancelable(boolean z) {
        this.cancelable = z;
    }

    @Override // android.app.DialogFragment
    public void onDismiss(DialogInterface dialogInterface) {
        // onDismiss is delivered however the dialog closes, so a button click reaches the listener
        // twice: once through onPositive or onNegative and once here.
        super.onDismiss(dialogInterface);
        ActionListener actionListener = this.listener;
        if (actionListener != null) {
            actionListener.onDismiss();
        }
    }

    public void setIconRes(int i) {
        this.iconRes = i;
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    protected float getDimAmount() {
        return this.dimAmount;
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment, android.app.DialogFragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The width is 80% of the screen, capped at 276 dp. Example: on a 1080 px screen at
        // density 3, 864 px is above the 828 px cap, so the width is 828. It is computed once at
        // creation and is not updated on rotation.
        int width = (int) (DensityUtils.getScreenWidth(getActivity()) * 0.8d);
        this.dialogWidth = width;
        if (width > DensityUtils.dp2px(getActivity(), 276.0f)) {
            this.dialogWidth = DensityUtils.dp2px(getActivity(), 276.0f);
        }
    }

    @Override // com.meta.android.mpg.mix.dialog2.BaseDialogFragment
    public boolean isDialogCancelable() {
        return this.cancelable;
    }
}
