/*
 * Exercises ClickRunnable's single pending post. A second post while one is waiting neither queues
 * another click nor restarts its delay. cancel drops the pending run, and after a run or a cancel
 * a new post works again. Main-looper time is advanced explicitly, so the delays are exact.
 */
package com.meta.android.mpg.mix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickRunnableTest {
    private int clicks;

    private static void waitMs(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void postsOnceUntilItRunsOrIsCancelled() {
        View view = Robolectric.setupActivity(Activity.class).getWindow().getDecorView();
        ClickRunnable click = new ClickRunnable() {
            @Override
            public void onClick() {
                clicks++;
            }
        };
        click.post(view, 100);
        waitMs(50);
        // Posting again 50 ms into a 100 ms delay keeps the first schedule. One click fires at 100
        // ms, and the extra 200 ms shows no second click follows.
        click.post(view, 100);
        waitMs(50);
        assertEquals(1, clicks);
        waitMs(200);
        assertEquals(1, clicks);

        click.post(view, 100);
        // Cancelling right after the post removes the pending run. The next post then fires at 100
        // ms, showing that cancel also cleared the pending state.
        click.cancel(view);
        waitMs(200);
        assertEquals(1, clicks);
        click.post(view, 100);
        waitMs(100);
        assertEquals(2, clicks);
    }
}
