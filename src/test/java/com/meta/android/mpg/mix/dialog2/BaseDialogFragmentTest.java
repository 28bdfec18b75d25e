/*
 * Checks how the base dialog sizes its window from its width, ratio and padding hooks, and whether
 * its cancelable hook lets Back close it. The screen is 400 dp wide at mdpi, which is 400 px. Dlg
 * turns each hook into a plain field that a test sets before showing. show() puts the dialog on a
 * real activity and drains the main looper, so the window attributes and the showing state can be
 * read.
 */
package com.meta.android.mpg.mix.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class BaseDialogFragmentTest {

    /**
     * A bare instance has width 0, ratio 0, padding 0 and is cancelable, so the Back test runs on
     * these defaults.
     */
    public static class Dlg extends BaseDialogFragment {
        int width;
        int padding;
        float ratio;
        boolean cancelable = true;

        @Override
        protected void bindViews() {
        }

        @Override
        protected int getDialogWidth() {
            return width;
        }

        @Override
        protected int getDialogPadding() {
            return padding;
        }

        @Override
        protected float getWidthRatio() {
            return ratio;
        }

        @Override
        protected boolean isDialogCancelable() {
            return cancelable;
        }

        @Override
        protected int getGravity() {
            return Gravity.CENTER;
        }

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected String getStatisticsName() {
            return "test";
        }

        @Override
        protected void onFirstLoad() {
        }
    }

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private Dialog show(Dlg dlg) {
        // Clears the active network before showing, so the dialog starts on a device that reports
        // no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dlg.show(activity.getFragmentManager(), "dlg");
        // show() only queues the fragment transaction; idling the main looper runs it, so
        // getDialog() returns the created dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dlg.getDialog();
    }

    private int width(int width, float ratio, int padding) {
        Dlg dlg = new Dlg();
        dlg.width = width;
        dlg.ratio = ratio;
        dlg.padding = padding;
        // Reads the width the dialog wrote into its window's layout params, which is what the
        // hooks control.
        return show(dlg).getWindow().getAttributes().width;
    }

    @Test
    public void widthFromRatioAndPadding() {
        // Expected rule, traced: a positive ratio replaces the width with ratio × 400 (0.5 gives
        // 200). Twice the padding is then taken off (200 − 40 = 160, 300 − 40 = 260). Width -1
        // (MATCH_PARENT) counts as the full 400 (400 − 40 = 360). Width -2 (WRAP_CONTENT) passes
        // through unchanged.
        assertEquals(300, width(300, 0f, 0));
        assertEquals(200, width(300, 0.5f, 0));
        assertEquals(160, width(300, 0.5f, 20));
        assertEquals(260, width(300, 0f, 20));
        assertEquals(360, width(-1, 0f, 20));
        assertEquals(-2, width(-2, 0f, 20));
    }

    private static boolean closedByBack(Dialog dialog) {
        // Sends a full down-then-up Back press, because a dialog acts on the key's release; idling
        // lets the dismissal finish before isShowing() is read.
        dialog.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        dialog.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return !dialog.isShowing();
    }

    @Test
    public void backClosesACancelableDialogAndIsConsumedByANonCancelableOne() {
        assertTrue(closedByBack(show(new Dlg())));
        Dlg fixed = new Dlg();
        fixed.cancelable = false;
        // With cancelable off, the Back press is swallowed and the dialog stays up.
        assertFalse(closedByBack(show(fixed)));
    }
}
