package com.meta.android.mpg.mix.widget;

import android.content.Context;

/**
 * Receives scroll steps from FlingRunner. post and removeCallbacks schedule each frame on the
 * target.
 */
public interface FlingTarget {

    /**
     * @param oldX 上一次回调的x坐标
     * @param oldY 上一次回调的y坐标
     * @param newX 下一次回调的x坐标
     * @param newY 下一次回调的y坐标
     */
    void onFling(int oldX, int oldY, int newX, int newY);

    /**
     * Called once, after the scroller has finished.
     */
    void onFlingEnd();

    boolean post(Runnable runnable);

    boolean removeCallbacks(Runnable runnable);

    Context getContext();
}
