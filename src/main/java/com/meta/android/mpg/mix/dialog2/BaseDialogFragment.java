/*
 * Abstract DialogFragment that turns a set of overridable hooks into the window setup for a styled
 * dialog. onCreate applies the style and onCreateView inflates the subclass layout. onViewCreated
 * sets gravity, dim, animation, cancel rules, back-key handling and immersive flags, then calls
 * bindViews and, once per instance, onFirstLoad. onResume reports the page start to PageTracker
 * and sizes the window from computeWidth and getDialogHeight, and onPause reports the page end.
 * show first removes any fragment already under the same tag, and dismiss always allows state
 * loss.
 */
package com.meta.android.mpg.mix.dialog2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.analytics.PageTracker;
import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.DensityUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onViewCreated so onFirstLoad runs once per fragment instance even when the view is
     * created again, while bindViews runs every time.
     */
    protected boolean firstLoadDone = false;

    /**
     * Resolves the window width. A positive getWidthRatio replaces getDialogWidth with that share
     * of the screen, and a positive padding is then taken off both sides. With ratio 0.5 on a 1080
     * px screen and padding 20, the result is 540 - 40 = 500. MATCH_PARENT with padding 20 becomes
     * 1080 - 40 = 1040. With zero padding, or with a non-positive value such as WRAP_CONTENT, the
     * width is returned as is.
     */
    private int computeWidth() {
        int dialogPadding = getDialogPadding();
        float widthRatio = getWidthRatio();
        int dialogWidth = getDialogWidth();
        if (widthRatio > 0.0f) {
            dialogWidth = (int) (DensityUtils.getScreenWidth(getActivity()) * widthRatio);
        }
        return (dialogPadding <= 0 || (dialogWidth <= 0 && dialogWidth != ViewGroup.LayoutParams.MATCH_PARENT)) ? dialogWidth : dialogWidth == ViewGroup.LayoutParams.MATCH_PARENT ? DensityUtils.getScreenWidth(getActivity()) - (dialogPadding * 2) : dialogWidth - (dialogPadding * 2);
    }

    protected abstract void bindViews();

    /**
     * Read on each back press rather than cached, so a subclass can change its answer while the
     * dialog is showing.
     */
    protected boolean canDismissOnBack() {
        return false;
    }

    /**
     * The style is looked up by name at runtime through ResourceUtils and applied to the window in
     * onViewCreated.
     */
    protected int getAnimationStyle() {
        return ResourceUtils.getStyleId(getActivity(), "MpgTranslateLeftAnimationStyle");
    }

    /**
     * Passed with computeWidth to Window.setLayout in onResume, so it may be a pixel size or a
     * LayoutParams constant.
     */
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Pixels removed from each side of the width in computeWidth; 0 or less leaves the width
     * unchanged.
     */
    protected int getDialogPadding() {
        return 0;
    }

    protected int getDialogStyle() {
        return ResourceUtils.getStyleId(getActivity(), "MpgSDKDialogFragmentStyle");
    }

    protected abstract int getDialogWidth();

    protected abstract int getGravity();

    /**
     * Helper for subclasses that caps a dp width at 80% of the screen. Example: if 300 dp converts
     * to 900 px on a 1080 px screen, the result is min(900, 864) = 864.
     */
    protected int getMaxWidth(int dp) {
        int screenLimit = (int) (DensityUtils.getScreenWidth(AppContextHolder.getContext()) * 0.8d);
        int maxWidth = DensityUtils.dp2px(getActivity(), dp);
        return screenLimit > maxWidth ? maxWidth : screenLimit;
    }

    public abstract int getLayoutId();

    protected abstract String getStatisticsName();

    /**
     * A positive value makes computeWidth ignore getDialogWidth and use this fraction of the
     * screen width instead.
     */
    protected float getWidthRatio() {
        return 0.0f;
    }

    protected boolean isDialogCancelable() {
        return true;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    protected boolean isNoDim() {
        return false;
    }

    protected abstract void onFirstLoad();

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume; both calls are keyed by getStatisticsName, so the
        // page start and end share one name.
        PageTracker.getInstance().onPageEnd(getStatisticsName());
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.getInstance().onPageStart(getStatisticsName());
        // The size is set here rather than in onViewCreated so it is recomputed from the current
        // screen width each time the fragment resumes, by which point getDialog already exists.
        getDialog().getWindow().setLayout(computeWidth(), getDialogHeight());
    }

    protected boolean useImmersiveMode() {
        return true;
    }

    @Override
    public void dismiss() {
        // Every dismiss goes through dismissAllowingStateLoss, so closing after the activity has
        // saved its state does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so root layout params from the XML are not applied; the
        // window size comes from onResume instead.
        return layoutInflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = getGravity();
        // isNoDim takes precedence over getDimAmount and forces an undimmed background.
        attributes.dimAmount = isNoDim() ? 0.0f : getDimAmount();
        attributes.windowAnimations = getAnimationStyle();
        window.setAttributes(attributes);
        boolean canceledOnTouchOutside = isCanceledOnTouchOutside();
        if (isDialogCancelable()) {
            dialog.setCancelable(true);
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Consumes the back key when the dialog must not be closed by it
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the first press of back is consumed, so repeats fall through.
                // It is consumed when back-dismiss is allowed or the dialog is not cancelable,
                // which keeps a non-cancelable dialog open.
                return keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0 && (canDismissOnBack() || !isDialogCancelable());
            }
        });
        // Hides the status and navigation bars on the dialog's own window; the IMMERSIVE flag
        // keeps them hidden until the user swipes in from an edge.
        if (useImmersiveMode()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        bindViews();
        if (!this.firstLoadDone) {
            this.firstLoadDone = true;
            onFirstLoad();
        }
    }

    protected float getDimAmount() {
        return 0.7f;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run in onCreate, before the dialog is built, for the no-title style and theme to
        // take effect.
        setStyle(STYLE_NO_TITLE, getDialogStyle());
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // The removal is committed in its own transaction before super.show adds the new fragment,
        // so showing again with the same tag replaces the earlier dialog instead of stacking a
        // second one.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        super.show(fragmentManager, tag);
    }
}
