/*
 * Exercises GameBridge's call_base and call_ad entry points against a Robolectric MyActivity. The
 * JavaScript each call sends back is read from ShadowLog entries under the
 * Cocos2dxJavascriptJavaBridge tag. Before an activity starts, call_base does nothing and call_ad
 * reports 3. Effects such as the keep-screen-on flag appear only after the main looper is idled.
 * The controller is kept in a field so tearDown can take any started activity through pause, stop
 * and destroy.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.meta.android.mpg.mix.core.SdkManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * Stays null unless a test calls start, which lets tearDown skip tests that never launch the
     * activity.
     */
    private ActivityController<MyActivity> controller;

    private MyActivity start() {
        // setup runs create, start and resume, after which the activity is expected to have stored
        // itself in MyActivity.instance.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        return controller.get();
    }

    /**
     * Idles the main looper first so scripts posted there are logged, then returns every logged
     * message under the bridge tag in order. The log is not cleared, so later calls also see
     * earlier messages.
     */
    private static List<String> scripts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    private static boolean keepScreenOn(MyActivity activity) {
        // Tests the bit directly in the window attribute flags, where keep-screen-on is held.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void callBaseDoesNothingBeforeTheActivityStartsThenReachesIt() {
        // With no activity, the call still returns an empty string and sends no script.
        assertEquals("", GameBridge.call_base(1, "{\"keep_screen_on\":true}"));
        assertEquals(Arrays.asList(), scripts());

        MyActivity activity = start();
        assertSame(activity, MyActivity.instance);
        assertEquals("", GameBridge.call_base(1, "{\"keep_screen_on\":true}"));
        // The flag change is applied on the main looper, so it shows only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keepScreenOn(activity));
    }

    @Test
    public void keepScreenOnSetsAndClearsTheFlagAndIgnoresMalformedJson() {
        MyActivity activity = start();
        GameBridge.call_base(1, "{\"keep_screen_on\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keepScreenOn(activity));
        // Malformed JSON neither throws nor changes the flag, which stays set from the previous
        // call.
        GameBridge.call_base(1, "{keep_screen_on:");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keepScreenOn(activity));
        GameBridge.call_base(1, "{\"keep_screen_on\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keepScreenOn(activity));
    }

    @Test
    public void initSdkSwitchesTheNamedFlagsOnIgnoresUnknownNamesAndInitialisesTheSdk() {
        start();
        // These switches are static and may have been set by another test, so they are cleared
        // first.
        MyConfig.switch_topon = false;
        MyConfig.switch_reyun = false;
        MyConfig.switch_talking_data = false;
        // "unknown" matches no switch, so only reyun changes.
        GameBridge.call_base(0, "[\"reyun\",\"unknown\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyConfig.switch_reyun);
        assertFalse(MyConfig.switch_topon);
        assertFalse(MyConfig.switch_talking_data);
        GameBridge.call_base(0, "[\"topon\",\"reyun\",\"talking_data\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyConfig.switch_topon && MyConfig.switch_reyun && MyConfig.switch_talking_data);
        // After this call, the SDK manager holds the configured app key.
        assertEquals(MyConfig.twothreethree_app_key, SdkManager.getInstance().getAppKey());
    }

    @Test
    public void showVideoReportsShowAndRewardOnceEachTimeAndFailsWithoutActivity() {
        // With no activity, both ad types send the same script, with 3 as its second argument,
        // once per call.
        GameBridge.call_ad(2, "");
        GameBridge.call_ad(3, "");
        assertEquals(Arrays.asList("cc.msg_code_ad(2,3);", "cc.msg_code_ad(2,3);"), scripts());
        // Clearing the log keeps the checks below from seeing these two scripts.
        ShadowLog.clear();

        start();
        GameBridge.call_ad(2, "");
        // With an activity, one call sends two scripts, 0 then 2. The next call repeats the same
        // pair, so both are sent on every show.
        assertEquals(Arrays.asList("cc.msg_code_ad(2,0);", "cc.msg_code_ad(2,2);"), scripts());
        GameBridge.call_ad(2, "");
        assertEquals(Arrays.asList("cc.msg_code_ad(2,0);", "cc.msg_code_ad(2,2);",
                "cc.msg_code_ad(2,0);", "cc.msg_code_ad(2,2);"), scripts());
    }

    @Test
    public void showInterstitialLoadsTheInterstitialPlacement() {
        start();
        GameBridge.call_ad(3, "");
        assertEquals(Arrays.asList("cc.msg_code_ad(2,0);", "cc.msg_code_ad(2,2);"), scripts());
        // Type 3 sends the same pair as type 2, and the first VideoAds log line shows that it used
        // the interstitial placement.
        List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("VideoAds");
        assertEquals("rewarded video for placement " + MyConfig.twothreethree_interstitial, shown.get(0).msg);
    }

    @Test
    public void adParamsReachTheScriptEscapedWithAsciiDigitsInAnyLocale() {
        start();
        Locale locale = Locale.getDefault();
        // The default locale is switched to Arabic for the calls below, yet the expected scripts
        // still hold ASCII digits. The finally block restores the previous locale so other tests
        // are unaffected.
        Locale.setDefault(new Locale("ar"));
        try {
            // A message with a quote, a backslash and a newline must reach the script as a third
            // argument, quoted with each of those characters backslash-escaped.
            GameBridge.msg_code_ad(MyConst.CallAd.ShowVideo, MyConst.SdkResultCode.Success, "a\"b\\c\nd");
            GameBridge.call_ad(2, "");
            assertEquals(Arrays.asList("cc.msg_code_ad(2,2,\"a\\\"b\\\\c\\nd\");",
                    "cc.msg_code_ad(2,0);", "cc.msg_code_ad(2,2);"), scripts());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void machineImeiIsTheTelephonyServicesImei() {
        Context context = RuntimeEnvironment.getApplication();
        // The IMEI is set on the shadow telephony manager for slot 0, and the helper must return
        // it unchanged.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "356938035643809");
        assertEquals("356938035643809", AppUtil.getMachineImei(context));
    }
}
