/*
 * Round-trips int, long, string and boolean values through Prefs and checks that remove makes the
 * getter fall back to its default. It then checks that a null context does not throw on write and
 * that reads with it return only the given default.
 */
package com.meta.android.mpg.mix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void writtenValuesComeBackAndANullContextGivesTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.putInt(app, "i", 3);
        Prefs.putLong(app, "l", 4L);
        Prefs.putString(app, "s", "v");
        Prefs.putBoolean(app, "b", true);
        assertEquals(3, Prefs.getInt(app, "i", 0));
        assertEquals(4L, Prefs.getLong(app, "l", 0L));
        assertEquals("v", Prefs.getString(app, "s", null));
        assertTrue(Prefs.getBoolean(app, "b", false));
        Prefs.remove(app, "s");
        assertEquals("d", Prefs.getString(app, "s", "d"));

        // No exception is expected here. The read below also passes null, so it checks only that
        // the default comes back, not what the app's stored value is.
        Prefs.putInt(null, "i", 9);
        assertEquals(7, Prefs.getInt(null, "i", 7));
        assertEquals("d", Prefs.getString(null, "s", "d"));
    }
}
