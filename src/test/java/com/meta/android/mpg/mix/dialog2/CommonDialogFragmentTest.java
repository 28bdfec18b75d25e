/*
 * Drives the builder-made common dialog through two rounds on a started game screen. The first
 * round sets every field and checks the shown texts, the icon, and the listener order after a
 * positive click. The second round sets nothing and checks the default labels, the hidden icon and
 * a negative click. Both rounds look the dialog up by its fixed fragment tag, so the first must be
 * gone before the second lookup.
 */
package com.meta.android.mpg.mix.dialog2;

import static com.meta.android.mpg.Screens.click;
import static com.meta.android.mpg.Screens.find;
import static com.meta.android.mpg.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.FragmentManager;
import android.view.View;

import com.meta.android.mpg.Screens;
import com.meta.android.mpg.foundation.internal.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogFragmentTest {

    @Test
    public void showsWhatWasSetAndEachButtonClosesThenTellsTheListener() throws Exception {
        FragmentManager fm = Screens.start().getFragmentManager();
        // Listener calls are recorded in order, so the test can check which action fired and that
        // dismiss comes after it.
        final List<String> calls = new ArrayList<>();
        CommonDialogFragment.ActionListener listener = new CommonDialogFragment.ActionListener() {
            public void onDismiss() { calls.add("dismiss"); }
            public void onNegative() { calls.add("negative"); }
            public void onPositive() { calls.add("positive"); }
        };
        CommonDialogFragment.builder().setTitle("标题").setMessage("内容").setIconRes(ResourceUtils.getDrawableId("mpg_icon_success"))
                .setPositiveText("好", true).setNegativeText("不要", true).setListener(listener).show(fm);
        // Lets the queued show transaction run before the fragment is looked up.
        Screens.idle();
        CommonDialogFragment dialog = (CommonDialogFragment) fm.findFragmentByTag("CommonDialogFragment");
        // Texts come out in view order: title, message, then the negative label before the
        // positive one.
        assertEquals(Arrays.asList("标题", "内容", "不要", "好"), texts(dialog.getView()));
        assertEquals(View.VISIBLE, find(dialog, "iv_dlg_icon").getVisibility());
        click(find(dialog, "btn_dlg_positive"));
        assertNull(fm.findFragmentByTag("CommonDialogFragment"));
        // Clicking positive removes the fragment and reports positive first, then dismiss.
        assertEquals(Arrays.asList("positive", "dismiss"), calls);

        // Unset texts fall back to the default labels; a click too soon after the last one only closes.
        calls.clear();
        CommonDialogFragment.builder().setListener(listener).show(fm);
        Screens.idle();
        dialog = (CommonDialogFragment) fm.findFragmentByTag("CommonDialogFragment");
        // With nothing set, only the two default button labels appear and no title or message text
        // is shown.
        assertEquals(Arrays.asList("取消", "确定"), texts(dialog.getView()));
        assertEquals(View.GONE, find(dialog, "iv_dlg_icon").getVisibility());
        find(dialog, "btn_dlg_negative").performClick();
        Screens.idle();
        assertNull(fm.findFragmentByTag("CommonDialogFragment"));
        assertEquals(Arrays.asList("dismiss"), calls);
    }
}
