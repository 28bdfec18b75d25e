/*
 * Base for presenter-backed dialogs owned by an activity. The constructor calls createPresenter,
 * getLayoutId and initView in that order. These hooks run before the subclass's field initializers
 * do, so they must not rely on those fields. Each time the dialog starts, onStart sizes and places
 * the window from the overridable getters and registers a lifecycle listener on the Application
 * that forwards only this activity's pause and resume. onStop unregisters that listener. A
 * separate ProgressDialog, created on first use, serves as the loading indicator.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog over an activity with a presenter. The constructor creates the presenter, inflates the
 * layout into rootView and calls initView, so a subclass can bind data right after construction.
 * While shown it hears when its activity pauses or resumes.
 */
public abstract class BaseView<P extends BasePresenter<?>> extends Dialog implements IView {

    protected final Activity activity;
    protected P presenter;
    protected View rootView;
    private ProgressDialog loadingDialog;

    /**
     * Registered on the Application, so it hears every activity; the identity checks pass on only
     * the events for this dialog's activity.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                    if (a == activity) {
                        onResume();
                    }
                }

                @Override
                public void onActivityPaused(Activity a) {
                    if (a == activity) {
                        onPause();
                    }
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                }
            };

    public BaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        presenter = createPresenter();
        // Inflated without a parent, so the root's layout_ attributes from XML are dropped; the
        // width comes from getDialogWidth in onStart instead.
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setContentView(rootView);
        initView();
    }

    protected abstract P createPresenter();

    public abstract int getLayoutId();

    public abstract void initView();

    /**
     * WindowManager.LayoutParams flags added to the window; none by default.
     */
    protected int getWindowFlags() {
        return 0;
    }

    public int getDialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Called while shown when the owning activity pauses.
     */
    protected void onPause() {
    }

    /**
     * Called while shown when the owning activity resumes.
     */
    protected void onResume() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Flags, gravity and size are applied again on every onStart, so subclass getters may
        // return different values each time the dialog is shown.
        window.addFlags(getWindowFlags());
        window.setGravity(getGravity());
        window.setLayout(getDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        // Paired with the unregister in onStop, so a hidden dialog gets no callbacks and the
        // Application's list does not hold on to it.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    protected void onStop() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onStop();
    }

    public void showLoading(String message) {
        // Created once and reused; it cannot be cancelled, so only hideLoading removes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void hideLoading() {
        // Does nothing when loading was never shown or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public Activity getActivity() {
        return activity;
    }
}
