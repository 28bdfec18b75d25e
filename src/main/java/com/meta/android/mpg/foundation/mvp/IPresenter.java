package com.meta.android.mpg.foundation.mvp;

/**
 * Marker for presenters; the screen contracts extend it.
 */
public interface IPresenter {
}
