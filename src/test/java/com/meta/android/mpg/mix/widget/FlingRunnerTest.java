/*
 * Drives FlingRunner through a FlingTarget whose post schedules each frame 16 ms later on the main
 * looper, then advances looper time by one second. It checks that the reported steps form an
 * unbroken chain from 0,0, each starting where the previous one ended. The chain must finish at
 * the first two arguments given to fling, take more than two steps, and be followed by exactly one
 * onFlingEnd.
 */
package com.meta.android.mpg.mix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlingRunnerTest {

    @Test
    public void reportsEachStepThenEndsWithOnFlingEnd() {
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<int[]> steps = new ArrayList<>();
        final List<Integer> ends = new ArrayList<>();
        FlingRunner runner = new FlingRunner(new FlingTarget() {
            @Override
            public void onFling(int oldX, int oldY, int newX, int newY) {
                steps.add(new int[]{oldX, oldY, newX, newY});
            }

            @Override
            public void onFlingEnd() {
                // Recording the step count when the end arrives lets the test prove onFlingEnd
                // came after every onFling.
                ends.add(steps.size());
            }

            @Override
            public boolean post(Runnable runnable) {
                return handler.postDelayed(runnable, 16);
            }

            @Override
            public boolean removeCallbacks(Runnable runnable) {
                // Returns true whatever was removed, since Handler.removeCallbacks returns
                // nothing.
                handler.removeCallbacks(runnable);
                return true;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        });
        runner.fling(100, 50, 160);
        // One second of virtual time must cover the whole fling. Any frames still pending would
        // leave ends empty and fail the first assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(1, ends.size());
        assertEquals(steps.size(), (int) ends.get(0));
        // Starting from 0,0 checks where the first step begins. Carrying each newX,newY into the
        // next oldX,oldY rules out skipped or repeated positions.
        int x = 0, y = 0;
        for (int[] step : steps) {
            assertEquals(x, step[0]);
            assertEquals(y, step[1]);
            x = step[2];
            y = step[3];
        }
        assertEquals(100, x);
        assertEquals(50, y);
        // More than two steps shows the movement was spread over frames rather than made in one
        // jump.
        assertTrue(steps.size() > 2);
    }
}
