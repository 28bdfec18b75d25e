/*
 * Checks that both web pages launched from the game activity render as expected. Each page is
 * started through its static start method; the helper then reads the recorded intent, builds the
 * activity from it and checks the title, the loaded URL, that file and content access are off, and
 * that back finishes the page.
 */
package com.meta.android.mpg.account.internal.feature.activity;

import static com.meta.android.mpg.Screens.click;
import static com.meta.android.mpg.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meta.android.mpg.Screens;

import org.cocos2dx.javascript.MyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MpgWebActivityTest {

    /**
     * Consumes the next started activity from the game's shadow, so each start must be followed by
     * one call here. If nothing was started, intent is null and the test fails.
     */
    private static void opensWithTitleAndBackCloses(MyActivity game, Class<? extends Activity> page, String url, String title) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(title, ((TextView) find(root, "tvTitle")).getText().toString());
        WebView webView = find(root, "wvWebView");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getAllowFileAccess() || webView.getSettings().getAllowContentAccess());
        click(find(root, "ibBack"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPageAndCustomServiceOpenWithTheirTitleAndBackCloses() throws Exception {
        MyActivity game = Screens.start();
        MpgWebActivity.start(game, "http://127.0.0.1/page", "须知");
        opensWithTitleAndBackCloses(game, MpgWebActivity.class, "http://127.0.0.1/page", "须知");
        // CustomServiceActivity.start takes only the game activity, so the URL and title checked
        // next are not passed in here.
        CustomServiceActivity.start(game);
        opensWithTitleAndBackCloses(game, CustomServiceActivity.class, "https://customer-service.example/", "客服中心");
    }
}
