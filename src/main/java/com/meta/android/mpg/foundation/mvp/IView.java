package com.meta.android.mpg.foundation.mvp;

/**
 * What every view offers its presenter.
 */
public interface IView {
    /**
     * Presenters reach these through BasePresenter, which skips them once detached.
     */
    void showLoading();

    void hideLoading();
}
