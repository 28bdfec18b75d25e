/*
 * Subclasses supply the presenter through createPresenter. The field is null until onCreate runs,
 * and after onDestroy the presenter's view is null, so its loading helpers do nothing.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A fragment with a presenter, created in onCreate and detached in onDestroy.
 */
public abstract class BaseFragment<P extends BasePresenter<?>> extends Fragment {

    protected P presenter;

    protected abstract P createPresenter();

    protected abstract String getFragmentTag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
