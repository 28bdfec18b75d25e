package com.meta.android.mpg.foundation.mvp;

import com.meta.android.mpg.mix.util.Toaster;

/**
 * Holds the view until it is detached; after that the view is null and the helpers do nothing to
 * it.
 */
public abstract class BasePresenter<V extends IView> implements IPresenter {

    /**
     * Subclasses must check this for null too, since detachView clears it.
     */
    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    protected void showLoading() {
        if (view != null) {
            view.showLoading();
        }
    }

    protected void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }

    protected void showToast(String message) {
        // Toasts are still shown after detach, unlike the view helpers.
        Toaster.show(message);
    }
}
