/*
 * Checks that Toaster shows the given text, short by default and long when the boolean argument is
 * true. ShadowToast exposes only the latest toast, so each call is checked before the next one.
 */
package com.meta.android.mpg.mix.util;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToasterTest {

    @Test
    public void showShowsAToastWithTheText() {
        // This overload takes no context, yet a toast must still appear.
        Toaster.show("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        Toaster.show(RuntimeEnvironment.getApplication(), "long", true);
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
