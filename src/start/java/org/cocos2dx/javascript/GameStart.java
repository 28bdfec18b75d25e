/*
 * Drives the game activity end to end on the JVM. One Robolectric test starts the SDK's server,
 * feeds each scripted line to the SDK, and after every bridge call drains the main looper and the
 * shared pool before printing what changed. Counters track how much of the server and script logs
 * was already printed, so each step shows only its new entries.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.activity.MpgWebActivity;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.dialog.LoginRouter;
import com.meta.android.mpg.mix.dialog.UserLockedDialog;
import com.meta.android.mpg.mix.dialog.WelcomeBackDialog;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.pay.RechargeView;
import com.meta.android.mpg.mix.realname.RealNameDialogFragment;
import com.meta.android.mpg.mix.realname.RealNameLimitDialogFragment;

import com.meta.android.mpg.mix.util.ThreadPool;
import com.meta.android.mpg.server.SdkServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start: launches MyActivity under Robolectric, as the host would, and plays the script side. It
 * reads bridge calls from the file named by -Dcalls, one a line ("call_base 1 {...}", "call_ad 2"),
 * hands each to GameBridge, runs what it queued, and prints the scripts the engine received and the
 * window's keep-screen-on flag. A line "sdk NAME" opens that SDK screen by its public call and prints the
 * texts the shown window shows. The stand-in of the SDK's server (SdkServer) runs for the length of
 * the run; after each call the start waits for the SDK's background work and prints each request the
 * server answered. Run it with: mvn -q test -Dtest=GameStart -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        // Started before the activity exists so requests made during setup are answered; stopped
        // in finally so a failing line does not leave it running.
        SdkServer.start();
        try {
            run();
        } finally {
            SdkServer.stop();
        }
    }

    private void run() throws Exception {
        // setup() carries the activity through create, start and resume, as a launched app would.
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Executors.newCachedThreadPool yields a ThreadPoolExecutor, whose task counters the wait
        // below watches.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getInstance().getExecutor();
        int printed = 0;
        int served = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // At most three parts, so JSON parameters may hold spaces: "call_base 1 {"a": 2}"
            // gives "call_base", "1" and "{"a": 2}".
            String[] call = line.trim().split(" ", 3);
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            String params = call.length > 2 ? call[2] : "";
            System.out.println("> " + line.trim());
            if (call[0].equals("call_base")) {
                GameBridge.call_base(Integer.parseInt(call[1]), params);
            } else if (call[0].equals("call_ad")) {
                GameBridge.call_ad(Integer.parseInt(call[1]), params);
            } else if (call[0].equals("sdk")) {
                // A failing screen is reported rather than ending the run, and screen lines skip
                // the waiting and printing below.
                try {
                    sdk(activity, call[1]);
                } catch (RuntimeException e) {
                    System.out.println("failed: " + e);
                }
                continue;
            } else {
                System.out.println("unknown call: " + call[0]);
            }
            // Main-thread work runs first, since it may hand tasks to the pool.
            shadowOf(Looper.getMainLooper()).idle();
            // Waits at most 500 × 10 ms = 5 s for the completed count to reach the task count.
            for (int i = 0; i < 500 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
                Thread.sleep(10);
            }
            // Idles again so results the background tasks posted back to the main thread run
            // before printing.
            shadowOf(Looper.getMainLooper()).idle();
            // ShadowLog keeps every entry, so printing resumes at the first request not yet shown.
            List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag(SdkServer.TAG);
            for (; served < requests.size(); served++) {
                System.out.println("server: " + requests.get(served).msg);
            }
            List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
            for (; printed < scripts.size(); printed++) {
                System.out.println("script: " + scripts.get(printed).msg);
            }
            // Reported after every call, so calls that change the flag show up in the output.
            int flags = activity.getWindow().getAttributes().flags;
            System.out.println("keep_screen_on: " + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        }
    }

    private static final LoginCallback LOGIN = new LoginCallback() {
        public void loginSuccess(AccountInfo info) {
            System.out.println("login: " + info.uuid);
        }

        public void loginFail(int code, String msg) {
            System.out.println("login failed: " + code + " " + msg);
        }
    };

    private static void sdk(MyActivity activity, String name) {
        switch (name) {
            case "LoginRouter": LoginRouter.getInstance().route(activity, false, LOGIN); break;
            case "UserLockedDialog": UserLockedDialog.show(activity, "该账号已被封禁", LOGIN); break;
            case "WelcomeBackDialog": WelcomeBackDialog.show(activity); break;
            case "RechargeView": RechargeView.show(activity, "60钻石", "order1", 1, 600,
                    (code, msg) -> System.out.println("pay: " + code + " " + msg)); break;
            case "GameMenuDialog": GameMenuDialog.show(activity.getFragmentManager()); break;
            case "RealNameDialogFragment": RealNameDialogFragment.show(activity.getFragmentManager(),
                    RealNameAuthFrom.FROM_GAME.getFrom(), r -> System.out.println("real name: " + r.getReturnMsg()), LOGIN); break;
            case "RealNameLimitDialogFragment": RealNameLimitDialogFragment.show(activity.getFragmentManager(), null, LOGIN,
                    () -> System.out.println("verified")); break;
            case "MpgWebActivity": MpgWebActivity.start(activity, null, "实名认证须知"); break;
            // Unknown names return at once, so nothing is idled or printed.
            default: System.out.println("unknown screen: " + name); return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A launched activity is captured as an intent and built as its own Robolectric activity;
        // otherwise the newest dialog is read, which throws when none was shown and is then
        // reported by the caller.
        Intent started = shadowOf(activity).getNextStartedActivity();
        View window = started != null
                ? Robolectric.buildActivity(MpgWebActivity.class, started).setup().get().getWindow().getDecorView()
                : ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("shows: " + texts(window, new StringBuilder()));
    }

    /** The texts of the shown TextViews (their hints when empty), in tree order. */
    private static StringBuilder texts(View view, StringBuilder out) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so input screens still show their prompts.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(out.length() > 0 ? " | " : "").append(shown);
            }
        }
        // Children are visited depth first, so texts follow the layout's tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
