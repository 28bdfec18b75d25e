package com.meta.android.mpg.foundation.mvp;

import android.os.Bundle;

import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;

/**
 * A dialog fragment with a presenter, created in onCreate and detached in onDestroy. The fragment
 * tag doubles as the page name for statistics.
 */
public abstract class BaseMvpDialogFragment<P extends BasePresenter<?>> extends BaseDialogFragment {

    protected P presenter;

    protected abstract P createPresenter();

    protected abstract String getFragmentTag();

    @Override
    protected String getStatisticsName() {
        // Renaming a fragment's tag also renames its page in statistics.
        return getFragmentTag();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, including after recreation, so each instance gets a new
        // presenter.
        presenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // After this, presenter calls no longer reach the destroyed dialog.
            presenter.detachView();
        }
    }

    /**
     * No loading indicator by default; dialogs that have one override this and hideLoading.
     */
    public void showLoading() {
    }

    public void hideLoading() {
    }
}
