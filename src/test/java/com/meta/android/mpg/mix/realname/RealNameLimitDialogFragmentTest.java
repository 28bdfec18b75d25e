/*
 * Covers the real-name limit dialog for a logged-in user: its texts, its switch-account and quit
 * actions, and the broadcast it listens to for the user's real-name result. Quitting depends on
 * the config switch. With the switch off it kills the process; with it on, the dialog is replaced
 * by the real-name dialog under the same fragment tag. notifyRealName sends the broadcast with a
 * uid and an age, which the open dialog matches against the current user.
 */
package com.meta.android.mpg.mix.realname;

import static com.meta.android.mpg.Screens.find;
import static com.meta.android.mpg.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.meta.android.mpg.Screens;
import com.meta.android.mpg.SdkTestBase;
import com.meta.android.mpg.account.internal.feature.realname.RealNameRecorder;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.history.HistoryLoginDialog;
import com.meta.android.mpg.mix.model.AccountInfo;

import org.cocos2dx.javascript.MyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameLimitDialogFragmentTest extends SdkTestBase {
    /**
     * Login results and onVerified calls in order; a failure is stored as "code message".
     */
    private final List<String> calls = new ArrayList<>();
    private final LoginCallback login = new LoginCallback() {
        public void loginSuccess(AccountInfo info) { calls.add("success"); }
        public void loginFail(int code, String msg) { calls.add(code + " " + msg); }
    };

    private RealNameLimitDialogFragment show(FragmentManager fm, String text) {
        RealNameLimitDialogFragment.show(fm, text, login, new RealNameLimitDialogFragment.LimitCallback() {
            public void onVerified() { calls.add("verified"); }
        });
        Screens.idle();
        // The limit dialog is registered under the tag "RealNameDialogFragment", the same tag the
        // real-name dialog takes later.
        return (RealNameLimitDialogFragment) fm.findFragmentByTag("RealNameDialogFragment");
    }

    private static void notifyRealName(MyActivity game, String uid, int age) {
        // The action name is the game's package name plus a fixed suffix, so only receivers
        // registered for this package's action hear it.
        game.sendBroadcast(new Intent(game.getPackageName() + "_META_REAL_NAME_NOTIFY").putExtra("uid", uid).putExtra("age", age));
        Screens.idle();
    }

    @Test
    public void noticeQuitAndTheRealNameBroadcastForTheCurrentUser() throws Exception {
        MyActivity game = Screens.start();
        AccountInfo user = new AccountInfo();
        user.uuid = "u4";
        user.nickname = "玩家";
        Screens.login(user);
        FragmentManager fm = game.getFragmentManager();
        RealNameLimitDialogFragment custom = show(fm, "自定义");
        // The custom text is shown as given, followed by the two action labels.
        assertEquals(Arrays.asList("自定义", "切换账号", "退出游戏"), texts(custom.getView()));
        awaitIdle();
        Screens.click(find(custom, "tv_switch_account"));
        assertNull(fm.findFragmentByTag("RealNameDialogFragment"));
        // Switching account closes the limit dialog and opens the account history dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HistoryLoginDialog);

        // Without the real-name switch quitting ends the game.
        Screens.click(find(show(fm, null), "tv_quit_game"));
        // With the switch off, quit kills the process and reports login failure 19.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Arrays.asList("19 need real name"), calls);

        calls.clear();
        SdkManager.getInstance().getConfig().realNameRequired = true;
        RealNameLimitDialogFragment dialog = show(fm, null);
        List<String> texts = texts(dialog.getView());
        assertEquals(2, texts.size());
        // With the switch on and no custom text, a default notice is shown, and two texts appear
        // where the custom dialog had three.
        assertTrue(texts.get(0).startsWith("亲爱的玩家，根据政策要求"));
        int flags = 0;
        // Finds the flags the receiver for the notify action was registered with. They must
        // include RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered to it.
        for (ShadowApplication.Wrapper w : shadowOf(game.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(game.getPackageName() + "_META_REAL_NAME_NOTIFY")) {
                flags = w.flags;
            }
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
        Screens.click(find(dialog, "tv_quit_game"));
        // With the switch on, quit opens the real-name dialog in place of the limit dialog instead
        // of ending the game, and adds no new callback.
        assertTrue(fm.findFragmentByTag("RealNameDialogFragment") instanceof RealNameDialogFragment);
        assertEquals(Arrays.asList("19 need real name"), calls);
        // The closed limit dialog no longer hears it; the real-name dialog that replaced it records the age.
        notifyRealName(game, "u4", 20);
        assertEquals(Arrays.asList("19 need real name"), calls);
        assertEquals(20, RealNameRecorder.getAge("u4"));

        calls.clear();
        show(fm, null);
        // Expected trace: the notice for another uid is ignored. The first notice for u4 calls
        // onVerified and records 30. The later one with 40 changes nothing, so one verified call
        // and age 30 remain.
        notifyRealName(game, "other", 10);
        notifyRealName(game, "u4", 30);
        notifyRealName(game, "u4", 40);
        assertEquals(Arrays.asList("verified"), calls);
        assertEquals(30, RealNameRecorder.getAge("u4"));
    }
}
