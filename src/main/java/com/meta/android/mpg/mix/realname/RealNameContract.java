/*
 * Presenter contract for the real-name flow; it adds nothing beyond IPresenter.
 */
package com.meta.android.mpg.mix.realname;

import com.meta.android.mpg.foundation.mvp.IPresenter;

public interface RealNameContract extends IPresenter {}
