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
        Prefs.putInt2(app, "i", 3);
        Prefs.putLong2(app, "l", 4L);
        Prefs.putString2(app, "s", "v");
        Prefs.putBoolean2(app, "b", true);
        assertEquals(3, Prefs.getInt2(app, "i", 0));
        assertEquals(4L, Prefs.getLong2(app, "l", 0L));
        assertEquals("v", Prefs.getString2(app, "s", null));
        assertTrue(Prefs.getBoolean2(app, "b", false));
        Prefs.remove(app, "s");
        assertEquals("d", Prefs.getString2(app, "s", "d"));

        Prefs.putInt2(null, "i", 9);
        assertEquals(7, Prefs.getInt2(null, "i", 7));
        assertEquals("d", Prefs.getString2(null, "s", "d"));
    }
}
