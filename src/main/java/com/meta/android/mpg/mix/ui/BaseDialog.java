/*
 * Gives subclasses a titleless dialog built from their layout, with getGravity, getWidth and
 * getHeight as overridable window settings that show applies each time.
 */
package com.meta.android.mpg.mix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog over an activity. The constructor inflates getLayoutId() into rootView and calls
 * bindViews, so views are ready right after construction; gravity and size are applied on show.
 */
public abstract class BaseDialog extends Dialog {

    protected final Context context;
    protected View rootView;
    private final Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        // Must come before setContentView, since the platform rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setContentView(rootView);
        // Runs inside the superclass constructor, before the subclass's field initializers and
        // constructor body, so bindViews must not depend on subclass fields set there, and field
        // initializers would overwrite what bindViews assigned.
        bindViews();
    }

    public abstract int getLayoutId();

    public abstract void bindViews();

    public int getGravity() {
        return Gravity.CENTER;
    }

    public int getWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void show() {
        super.show();
        // Read on every show, so a width such as DensityUtils.getDialogWidth reflects the screen
        // at the time of showing.
        Window window = getWindow();
        window.setGravity(getGravity());
        window.setLayout(getWidth(), getHeight());
    }

    public Activity getActivity() {
        return activity;
    }
}
