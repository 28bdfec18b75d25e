/*
 * Drives a linear Scroller animation step by step by reposting itself on a FlingTarget. Each step
 * reports the previous and current coordinates, until the scroll finishes and onFlingEnd is
 * called. Calling fling again restarts the animation from the new start point.
 */
package com.meta.android.mpg.mix.widget;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * 滑动器
 */
public class FlingRunner implements Runnable {

    private FlingTarget target;
    private Scroller scroller;

    private int lastX;
    private int lastY;

    public FlingRunner(FlingTarget target) {
        this.target = target;
        scroller = new Scroller(target.getContext(), new LinearInterpolator());
    }

    public void fling(int toX, int toY, int duration) {
        // The fling starts at the origin, so toX and toY act as distances.
        fling(0, 0, toX, toY, duration);
    }

    /**
     * 开始滑动
     *
     * @param fromX    起点x坐标
     * @param fromY    起点y坐标
     * @param dx       x方向滑动距离
     * @param dy       y方向滑动距离
     * @param duration 滑动持续时间(ms)
     */
    public void fling(int fromX, int fromY, int dx, int dy, int duration) {
        scroller.startScroll(fromX, fromY, dx, dy, duration);
        //重置滑动进程
        target.removeCallbacks(this);
        target.post(this);

        //重置上一次滚动坐标
        lastX = fromX;
        lastY = fromY;
    }

    public boolean isRunning() {
        return !scroller.isFinished();
    }

    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();

            // Worked example: with fling(0, 0, 100, 0, 1000) about 250 ms in, currX is near 25, so
            // the target receives (0, 0, 25, 0). The next step then starts from 25.
            target.onFling(lastX, lastY, currX, currY);
            target.post(this);

            lastX = currX;
            lastY = currY;
        } else {
            target.removeCallbacks(this);
            target.onFlingEnd();
        }
    }
}
