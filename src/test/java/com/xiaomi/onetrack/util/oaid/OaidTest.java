/*
 * Checks the lookup reached through a_2.a(). On the main thread it returns an empty string, or
 * throws IllegalStateException once p.a_4 is true. Off the main thread, with two binding targets
 * made unbindable, it returns an empty string within two seconds and leaves its c field true.
 * State on the shared instance and the static flag is reset before and after every test so it
 * cannot leak between them.
 */
package com.xiaomi.onetrack.util.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.xiaomi.onetrack.util.p;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        // a_2.a() is called on each line, and the test relies on it returning the same instance
        // each time so these writes reach the object used below.
        ReflectionHelpers.setField(a_2.a(), "d", "");
        ReflectionHelpers.setField(a_2.a(), "c", false);
        p.a_4 = false;
    }

    @Test
    public void onTheMainThreadEmptyOrThrowsInDebug() {
        // Under Robolectric the test body runs on the main looper thread, which makes this the
        // main-thread case.
        assertEquals("", a_2.a().a(app));
        p.a_4 = true;
        try {
            a_2.a().a(app);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void offTheMainThreadWithoutVendorServicesEmptyAndNeverRetried() throws Exception {
        // Both binding targets are declared unbindable in the shadow application, so binding to
        // either of them fails.
        shadowOf(app).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE");
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService"));
        // Running on a separate thread sends the call down the off-main-thread path. The
        // two-second timeout turns a hang into a test failure.
        FutureTask<String> task = new FutureTask<>(() -> a_2.a().a(app));
        new Thread(task).start();
        assertEquals("", task.get(2, TimeUnit.SECONDS));
        assertTrue((Boolean) ReflectionHelpers.getField(a_2.a(), "c"));
    }
}
