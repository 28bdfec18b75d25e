/*
 * Tests how SDK events reach SdkServer's track log. Covered are the common fields added to a click
 * and refused events kept in the database, then sent in batches of twenty once the network
 * returns. Also covered: an event kept in memory when the database refuses it, pending analytics
 * events merged by key, the floating-ball toggle, and the single page-time event a dialog sends.
 * The log holds single events as JSONObjects and batches as JSONArrays, and the helpers poll until
 * the wanted entry arrives.
 */
package com.meta.android.mpg.mix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meta.android.mpg.Screens;
import com.meta.android.mpg.SdkTestBase;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.db.EventDao;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.pay.RechargeView;
import com.meta.android.mpg.mix.track.EventKey;

import org.cocos2dx.javascript.MyActivity;
import org.cocos2dx.javascript.MyConfig;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends SdkTestBase {

    /**
     * Only JSONObject entries count, so events sent inside a batch array are not found here.
     */
    private List<JSONObject> logs(String kind) {
        List<JSONObject> logs = new ArrayList<>();
        for (Object log : server.trackLogs()) {
            if (log instanceof JSONObject && kind.equals(((JSONObject) log).optString("kind"))) {
                logs.add((JSONObject) log);
            }
        }
        return logs;
    }

    private JSONObject log(String kind) {
        await(() -> !logs(kind).isEmpty());
        return logs(kind).get(0);
    }

    /**
     * Index i counts every log entry, single events included; the cast fails if that entry is a
     * single event.
     */
    private JSONArray batch(int i) {
        await(() -> server.trackLogs().size() > i);
        return (JSONArray) server.trackLogs().get(i);
    }

    /**
     * Setting the shadow's active network and broadcasting CONNECTIVITY_ACTION lets the SDK see
     * the change; null makes the device look offline.
     */
    private void network(NetworkInfo info) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();
    }

    @Test
    public void aClickOnAScreenReachesTheServerWithTheCommonFieldsUnderTheCallersOwn() throws Exception {
        MyActivity game = Screens.start();
        RechargeView.show(game, "钻石", "o1", 7, 600, null);
        Screens.idle();
        Screens.click(ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("iv_dialog_close")));
        JSONObject log = log("event_intermodal_sdk_click");
        assertEquals("关闭按钮", log.getString("click_name"));
        assertEquals(MyConfig.twothreethree_app_key, log.getString("app_key"));
        assertEquals(app.getPackageName(), log.getString("game_package"));
        assertEquals("android", log.getString("device_sys"));
        assertFalse(log.getString("onlyId").isEmpty());
        // These fields are only checked for presence, since their values depend on time, device
        // and location.
        for (String key : Arrays.asList("kind_event_id", "local_timestamp", "sdk_version_name", "device_model", "local_lon", "local_lat", "network_state", "tel_operator")) {
            assertTrue(key, log.has(key));
        }
        // The caller's network_state wins over the common one, so the caller's map is applied
        // after the common fields.
        new CommonEventSender().send("own", Collections.singletonMap("network_state", "5g"));
        assertEquals("5g", log("own").getString("network_state"));
    }

    @Test
    public void refusedEventsWaitInTheDatabaseAndGoOutTwentyAPassOnceTheServerTakesThem() throws Exception {
        Screens.start();
        // While the server refuses track requests, each click lands in the event database;
        // query(30) reads up to 30 rows, enough for all 25.
        server.setTrackFailing(true);
        Analytics.trackClick("首个");
        await(() -> EventDao.getInstance().query(30).size() == 1);
        // Kept to check that the first refused event is resent first and unchanged.
        JSONObject refused = server.lastBody("combine/track/v1/log").getJSONObject("log");
        for (int i = 0; i < 24; i++) {
            Analytics.trackClick("c" + i);
        }
        await(() -> EventDao.getInstance().query(30).size() == 25);
        // A flush while the server still refuses leaves all 25 rows in place.
        EventCacheManager.getInstance().flush();
        awaitIdle();
        assertEquals(25, EventDao.getInstance().query(30).size());

        server.setTrackFailing(false);
        NetworkInfo on = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Going offline and back online triggers the resend. The first batch holds 20 events
        // starting with the oldest, leaving 5 in the database.
        network(null);
        network(on);
        assertEquals(20, batch(0).length());
        assertEquals(refused.toString(), batch(0).getJSONObject(0).toString());
        awaitIdle();
        assertEquals(5, EventDao.getInstance().query(30).size());
        // The remaining 5 go out on the next flush, which empties the table.
        EventCacheManager.getInstance().flush();
        assertEquals(5, batch(1).length());
        awaitIdle();
        assertTrue(EventDao.getInstance().query(30).isEmpty());
    }

    @Test
    public void anEventTheDatabaseRefusesWaitsInMemoryUntilAFlushGetsItThrough() throws Exception {
        Screens.start();
        // The query opens the database so the table exists before the trigger is added; the
        // trigger makes every insert into event_cache fail.
        EventDao.getInstance().query(1);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mpg_event_cache.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TRIGGER full BEFORE INSERT ON event_cache BEGIN SELECT RAISE(FAIL, 'full'); END");
        db.close();
        server.setTrackFailing(true);
        // With both the server and the database refusing, the event can only stay in the memory
        // cache, and a flush keeps it there.
        Analytics.trackClick("kept");
        awaitIdle();
        assertTrue(EventDao.getInstance().query(1).isEmpty());
        EventCacheManager.getInstance().flush();
        awaitIdle();

        server.setTrackFailing(false);
        // Once accepted, the event leaves memory, so a further flush sends nothing and the log
        // stays at one entry.
        EventCacheManager.getInstance().flush();
        assertEquals("kept", batch(0).getJSONObject(0).getString("click_name"));
        awaitIdle();
        EventCacheManager.getInstance().flush();
        awaitIdle();
        assertEquals(1, server.trackLogs().size());
    }

    @Test
    public void withoutTheHostAnalyticsEventsWaitInOrderWithTheirMergedParams() throws Exception {
        Screens.start();
        // This static map is not among the fields the base class resets, so it is cleared here.
        Map<EventKey, Map<String, Object>> pending = ReflectionHelpers.getStaticField(PendingEventStore.class, "pendingEvents");
        pending.clear();
        EventSender sender = new EventSender();
        sender.send("a", Collections.<String, Object>singletonMap("n", 1));
        sender.send("b", Collections.<String, Object>singletonMap("app_key", "mine"));
        sender.send("a", Collections.<String, Object>singletonMap("n", 2));
        PendingEventStore.sendAll();
        // A repeated key keeps its first position while its params are replaced (n becomes 2).
        // Common fields are added unless the caller set them, as b does with app_key.
        assertEquals(Arrays.asList(new EventKey("a", ""), new EventKey("b", "")), new ArrayList<>(pending.keySet()));
        Map<String, Object> a = pending.get(new EventKey("a", ""));
        assertEquals(2, a.get("n"));
        assertEquals(MyConfig.twothreethree_app_key, a.get("app_key"));
        assertEquals(app.getPackageName(), a.get("game_package"));
        assertEquals("mine", pending.get(new EventKey("b", "")).get("app_key"));
    }

    @Test
    public void theFloatingBallIsOffWhenItsToggleCantBeRead() throws Exception {
        // Checked before and after the game starts, so the toggle is off whether or not the SDK is
        // set up.
        assertFalse(FloatingBallConfig.isEnabled());
        Screens.start();
        assertFalse(FloatingBallConfig.isEnabled());
    }

    @Test
    public void aDialogSendsOnePageEventWithTheTimeItWasShown() throws Exception {
        FragmentManager fm = Screens.start().getFragmentManager();
        CommonDialogFragment.builder().setMessage("m").show(fm);
        Screens.idle();
        // Three seconds of looper time pass while the dialog shows; the reported duration must be
        // 3000 ms within 60 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((DialogFragment) fm.findFragmentByTag("CommonDialogFragment")).dismiss();
        Screens.idle();
        JSONObject log = log("event_intermodal_sdk_page_time");
        assertEquals("CommonDialogFragment", log.getString("page_name"));
        assertEquals(3000, log.getLong("duration"), 60);
        // Waiting for idle before counting catches a second page-time event that would arrive
        // late.
        awaitIdle();
        assertEquals(1, logs("event_intermodal_sdk_page_time").size());
    }
}
