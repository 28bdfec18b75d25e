/*
 * Opens the game menu over a started game and checks how its list is built, which page the side
 * container shows, what picking a web entry does, and which event-bus posts close the menu. The
 * menu reads its entries from the SDK config, so the config is set before show(). The fragment in
 * fl_container is read again after the pick, because picking swaps in another page.
 */
package com.meta.android.mpg.mix.gamemenu;

import static com.meta.android.mpg.Screens.find;
import static com.meta.android.mpg.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.meta.android.mpg.Screens;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.event.EventBus;
import com.meta.android.mpg.mix.model.MenuItem;
import com.meta.android.mpg.mix.usercenter.UserCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameMenuDialogTest {

    /**
     * Builds a menu entry whose URL ends in its title, so each web page gets a distinct address.
     */
    private static MenuItem item(String type, String title) {
        MenuItem item = new MenuItem();
        item.type = type;
        item.title = title;
        item.url = "http://127.0.0.1/" + title;
        return item;
    }

    /**
     * Shows the menu through its static entry point, drains the looper so the transaction commits,
     * then fetches the instance by its tag.
     */
    private static GameMenuDialog show(FragmentManager fm) {
        GameMenuDialog.show(fm);
        Screens.idle();
        return (GameMenuDialog) fm.findFragmentByTag(GameMenuDialog.TAG);
    }

    @Test
    public void userCenterFirstThenWebPagesPickingShowsThePageAndEventsClose() throws Exception {
        FragmentManager fm = Screens.start().getFragmentManager();
        SdkManager.getInstance().getConfig().menuItems = new ArrayList<>(Arrays.asList(
                item("web_page", "活动"), item("mini_game", "小游戏"), item("web_page", "公告")));
        GameMenuDialog dialog = show(fm);
        ListView list = find(dialog, "list_view");
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is rendered through the adapter with its texts collected, plus a trailing *
            // when the row's item is marked selected.
            entries.add(texts(list.getAdapter().getView(i, null, list)) + (((MenuItem) list.getItemAtPosition(i)).selected ? "*" : ""));
        }
        // Expected: a selected user-center row comes first, the mini_game item is left out, and
        // the two web_page items keep their configured order.
        assertEquals(Arrays.asList("[用户中心]*", "[活动]", "[公告]"), entries);
        Fragment page = dialog.getChildFragmentManager().findFragmentById(ResourceUtils.getId("fl_container"));
        assertTrue(page instanceof UserCenterFragment);

        // Position 2 is the second web page, because the user-center row shifts the configured
        // items by one.
        list.performItemClick(null, 2, 2);
        Screens.idle();
        page = dialog.getChildFragmentManager().findFragmentById(ResourceUtils.getId("fl_container"));
        assertEquals("公告", texts(page.getView()).get(0));
        WebSettings settings = ((WebView) find(page, "wv_page")).getSettings();
        // The page's WebView must have both file access and content access turned off.
        assertFalse(settings.getAllowFileAccess() || settings.getAllowContentAccess());
        assertTrue(((MenuItem) list.getItemAtPosition(2)).selected);

        // Either posted event closes the menu; the menu is reopened in between so the second post
        // has something to close.
        EventBus.getInstance().post(1002);
        Screens.idle();
        assertNull(fm.findFragmentByTag(GameMenuDialog.TAG));
        show(fm);
        EventBus.getInstance().post(1005);
        Screens.idle();
        assertNull(fm.findFragmentByTag(GameMenuDialog.TAG));
    }
}
