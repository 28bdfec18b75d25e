/*
 * Helpers tests share to drive SDK screens under Robolectric. start builds the game activity,
 * starts the SDK, waits for its config request and resets the config and account fields that
 * decide which screens appear; login stores an account and waits for it; click and idle advance
 * the main looper; find and texts read views.
 */
package com.meta.android.mpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.click.ClickChecker;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.model.AccountInfo;

import org.cocos2dx.javascript.MyActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test support: the game's activity with the SDK started, clicks past ClickChecker, shown texts. */
public final class Screens {

    /** Starts the game and its SDK; once the config request has ended, the config is reset. */
    public static MyActivity start() throws Exception {
        // Pushes ClickChecker's last click time far into the past so the first click in a test is
        // not held back.
        ReflectionHelpers.setStaticField(ClickChecker.class, "lastClickTime", -1_000_000L);
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        activity.init_sdk();
        // Polls the SDK log for a line mentioning config, for up to 1000 × 10 ms = 10 s.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("MpgSdk").stream().noneMatch(l -> l.msg.contains("config")); i++) {
            Thread.sleep(10);
        }
        // Reset only after the wait, so values the request brought in are replaced as well.
        SdkManager.getInstance().getConfig().realNameRequired = false;
        SdkManager.getInstance().getConfig().menuItems = null;
        AccountStore.getInstance().clearAccountInfo();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the account as login does, waiting for the pool to write it. */
    public static void login(AccountInfo info) throws InterruptedException {
        AccountStore.getInstance().saveAccountInfo(info);
        // The account is written on the pool, so this polls for up to 5 s until the stored
        // nickname matches; info.nickname must not be null.
        for (int i = 0; i < 500 && !info.nickname.equals(AccountStore.getInstance().getAccountInfo().nickname); i++) {
            Thread.sleep(10);
        }
        idle();
    }

    public static void click(View view) {
        // Advances the main clock by a second first so ClickChecker sees enough time since the
        // previous click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    public static <V extends View> V find(View root, String id) {
        return root.findViewById(ResourceUtils.getId(id));
    }

    public static <V extends View> V find(Fragment fragment, String id) {
        return find(fragment.getView(), id);
    }

    /** The texts of the shown TextViews under view, in tree order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Views that are not visible add nothing, and neither do their children.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
