/*
 * Opens the user center inside the game menu and drives its header, its grid of entries, screen
 * recording and the real-name detail panel against the server. center() reaches the
 * UserCenterFragment through the menu's child fragment manager. pick() clicks a grid position a
 * second after the clock last moved, then drains the looper. The dialogs the entries open are
 * found in the user center's own child fragment manager. Logins made while the center is open must
 * refresh its header and grid in place.
 */
package com.meta.android.mpg.mix.usercenter;

import static com.meta.android.mpg.Screens.find;
import static com.meta.android.mpg.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.meta.android.mpg.Screens;
import com.meta.android.mpg.SdkTestBase;
import com.meta.android.mpg.account.internal.feature.activity.CustomServiceActivity;
import com.meta.android.mpg.account.internal.feature.realname.RealNameManager;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.assistant.feature.record.RecordManager;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.bindphone.BindPhoneDialog;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;
import com.meta.android.mpg.mix.history.HistoryLoginDialog;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.password.ModifyPasswordDialog;
import com.meta.android.mpg.server.SdkServer;

import org.cocos2dx.javascript.MyActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest extends SdkTestBase {

    /**
     * Test account with a fixed uuid and account name; only the nickname and whether a phone is
     * bound vary.
     */
    private static AccountInfo account(String nickname, boolean phoneBound) {
        AccountInfo info = new AccountInfo();
        info.uuid = "u3";
        info.account = "acc3";
        info.nickname = nickname;
        info.phoneBound = phoneBound;
        return info;
    }

    /**
     * Renders every grid cell through the adapter and flattens their texts into one list in
     * position order.
     */
    private static List<String> entries(GridView grid) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            entries.addAll(texts(grid.getAdapter().getView(i, null, grid)));
        }
        return entries;
    }

    private static void pick(GridView grid, int position) {
        // Advances the main looper clock by a second first, so each pick comes a second after the
        // one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(null, position, position);
        Screens.idle();
    }

    private static UserCenterFragment center(MyActivity game) {
        GameMenuDialog.show(game.getFragmentManager());
        Screens.idle();
        GameMenuDialog menu = (GameMenuDialog) game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG);
        // The user center is the page the menu shows first, in its fl_container.
        return (UserCenterFragment) menu.getChildFragmentManager().findFragmentById(ResourceUtils.getId("fl_container"));
    }

    @Test
    public void headerAndGridForTheAccountAndTheEntriesOpenTheirScreens() throws Exception {
        MyActivity game = Screens.start();
        Screens.login(account("小明", false));
        UserCenterFragment center = center(game);
        GridView grid = find(center, "grid_view");
        // Header: the nickname, the account name with its label, then the switch-account label.
        assertEquals(Arrays.asList("小明", "账号：acc3", "切换账号"), texts(find(center, "ll_parent_user_center")).subList(0, 3));
        // Six entries in this order for this logged-in account; the pick positions below refer to
        // it.
        assertEquals(Arrays.asList("修改密码", "绑定手机", "实名信息", "客服中心", "问题反馈", "录屏"), entries(grid));

        FragmentManager fm = center.getChildFragmentManager();
        pick(grid, 0);
        // For this account, position 0 (change password) opens a common dialog with a notice
        // title, not the password dialog the phone-logged-in user gets in the last test.
        assertEquals("温馨提示", texts(fm.findFragmentByTag("CommonDialogFragment").getView()).get(0));
        pick(grid, 3);
        // Position 3 starts the customer-service activity.
        assertEquals(CustomServiceActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        pick(grid, 4);
        // Position 4 opens the feedback form, whose first text is the default type "其他".
        assertEquals("其他", texts(fm.findFragmentByTag("feedback").getView()).get(0));

        // Logging in an account with a bound phone while the center is open must update the header
        // and change entry 1 to the change-bound-phone label.
        Screens.login(account("小红", true));
        awaitIdle();
        assertEquals("小红", texts(find(center, "ll_parent_user_center")).get(0));
        assertEquals("修改绑定手机", entries(grid).get(1));
    }

    /** Taps 录屏 (the fourth entry with nobody logged in) and answers the capture dialog with data. */
    private static void record(MyActivity game, UserCenterFragment center, Intent data) {
        // Position 3 is the record entry here. The capture request started for a result is
        // answered with RESULT_OK and the given data, as the system's capture dialog would answer
        // it.
        pick(find(center, "grid_view"), 3);
        ShadowActivity.IntentForResult capture = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(capture.intent, Activity.RESULT_OK, data);
        Screens.idle();
        // Starting the capture closes the menu.
        assertNull(game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG));
    }

    @Test
    public void screenRecordRecordsUntilTheProjectionStopsAndToastsWithoutOne() throws Exception {
        MyActivity game = Screens.start();
        // Granted up front so the flow goes straight on to the capture request.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Handed back in the result intent; it keeps the callback passed to start(), so the test
        // can end the capture itself.
        Projection projection = new Projection();
        record(game, center(game), new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection));
        assertTrue(RecordManager.isRecording());
        // The recorder is a static field of RecordManager, read reflectively to inspect its
        // shadow.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getStaticField(RecordManager.class, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Audio comes from the microphone and video from a surface.
        assertEquals(MediaRecorder.AudioSource.MIC + " " + MediaRecorder.VideoSource.SURFACE, recorder.getAudioSource() + " " + recorder.getVideoSource());
        File output = new File(recorder.getOutputPath());
        // Output goes into the app's external Movies directory as an .mp4 file.
        assertEquals(game.getExternalFilesDir(Environment.DIRECTORY_MOVIES), output.getParentFile());
        assertTrue(output.getName().endsWith(".mp4"));
        UserCenterFragment center = center(game);
        // A second record tap while recording only shows a toast that a recording is in progress.
        pick(find(center, "grid_view"), 3);
        assertEquals("正在录制中,请先结束录制", ShadowToast.getTextOfLatestToast());

        // Ends the capture the way the system would, through the callback given to start().
        projection.callback.onStop();
        Screens.idle();
        // Stopping must release the recorder, stop the projection and clear the recording flag.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(projection.stopped);
        assertFalse(RecordManager.isRecording());

        // A result without a projection extra fails to start: a toast appears, nothing records,
        // and the recorder field stays null.
        record(game, center, new Intent());
        assertEquals("录屏启动失败", ShadowToast.getTextOfLatestToast());
        assertFalse(RecordManager.isRecording());
        assertNull(ReflectionHelpers.getStaticField(RecordManager.class, "recorder"));
    }

    /** The system's side of a granted capture, as the capture dialog hands it in its result. */
    private static class Projection extends IMediaProjection.Stub {
        /**
         * Set by start(); the test calls its onStop() to end the capture.
         */
        IMediaProjectionCallback callback;
        /**
         * Set by stop(); it confirms that the recorder side stopped the projection after onStop().
         */
        boolean stopped;

        public void start(IMediaProjectionCallback callback) {
            this.callback = callback;
        }

        public void stop() {
            stopped = true;
        }

        /**
         * Audio and video projection are allowed; secure video is not.
         */
        public boolean canProjectAudio() {
            return true;
        }

        public boolean canProjectVideo() {
            return true;
        }

        public boolean canProjectSecureVideo() {
            return false;
        }

        /**
         * Passes the requested virtual display flags through unchanged.
         */
        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        public void registerCallback(IMediaProjectionCallback callback) {
        }

        public void unregisterCallback(IMediaProjectionCallback callback) {
        }

        public ActivityOptions.LaunchCookie getLaunchCookie() {
            return null;
        }

        /**
         * No task or launch cookie is tied to this projection.
         */
        public int getTaskId() {
            return -1;
        }

        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        }

        public void setTaskId(int taskId) {
        }

        /**
         * Reports itself valid whenever asked.
         */
        public boolean isValid() {
            return true;
        }

        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }

    @Test
    public void realNameDetailLoadsOnceAndThePhoneFeedbackAndSwitchEntriesWork() throws Exception {
        MyActivity game = Screens.start();
        AccountInfo user = loginByPhone("13800000062");
        // Verifies the phone user's real name with a known name and number before the center
        // opens, so the detail panel has data to show.
        SdkTestBase.<RealNameResult>call(r -> RealNameManager.getInstance().authenticate("110101199001011237", "张三", r::onSuccess));
        UserCenterFragment center = center(game);
        GridView grid = find(center, "grid_view");
        // Opened twice, to show the detail is fetched only once (checked below).
        for (int i = 0; i < 2; i++) {
            pick(grid, 2);
            awaitIdle();
            View detail = (View) find(center, "tv_card_no").getParent();
            // The name is masked after its first character; the number keeps its first and last
            // four digits with the ten between starred.
            assertEquals(Arrays.asList("张*", "1101**********1237"), texts(detail));
            // The detail panel replaces the header panel while it is open.
            assertEquals(View.GONE, find(center, "ll_parent_user_center").getVisibility());
            Screens.click(find(detail, "iv_back"));
        }
        // One info request in the server log across both openings, so the second opening is served
        // from what the first loaded.
        assertEquals(1, ShadowLog.getLogsForTag(SdkServer.TAG).stream().filter(l -> l.msg.startsWith("combine/realname/v1/info")).count());
        // A recreated view shows the detail in its own panel.
        center.getFragmentManager().beginTransaction().detach(center).commitNow();
        center.getFragmentManager().beginTransaction().attach(center).commitNow();
        // The grid is looked up again because the old view was discarded on detach.
        grid = find(center, "grid_view");
        pick(grid, 2);
        awaitIdle();
        assertEquals(Arrays.asList("张*", "1101**********1237"), texts((View) find(center, "tv_card_no").getParent()));
        assertEquals(View.GONE, find(center, "ll_parent_user_center").getVisibility());
        Screens.click(find(center, "iv_back"));

        FragmentManager fm = center.getChildFragmentManager();
        // For this phone-logged-in account, position 0 opens the change-password dialog and
        // position 1 the bind-phone dialog.
        pick(grid, 0);
        assertTrue(fm.findFragmentByTag("ModifyPasswordDialog") instanceof ModifyPasswordDialog);
        pick(grid, 1);
        assertTrue(fm.findFragmentByTag("BindPhoneDialog") instanceof BindPhoneDialog);
        pick(grid, 4);
        Fragment feedback = fm.findFragmentByTag("feedback");
        ((TextView) find(feedback, "et_feedback_content")).setText(" 卡顿 ");
        // The content was entered with surrounding spaces; the submitted body must hold it
        // trimmed, with the default type and the user's uuid.
        Screens.click(find(feedback, "btn_feedback_submit"));
        awaitIdle();
        JSONObject sent = server.feedback().get(0);
        assertEquals(user.uuid + " 其他 卡顿", sent.get("uuid") + " " + sent.get("type") + " " + sent.get("content"));
        // Submitting closes the feedback form.
        assertNull(fm.findFragmentByTag("feedback"));

        Screens.click(find(center, "tv_switch_account"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HistoryLoginDialog);
        // From the history dialog, choosing another account leads to the phone login dialog.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("mpg_tv_other_account")));
        Dialog phone = ShadowDialog.getLatestDialog();
        ((TextView) phone.findViewById(ResourceUtils.getId("et_phone_number"))).setText("13600006666");
        Screens.click(phone.findViewById(ResourceUtils.getId("btn_get_verify_code")));
        awaitIdle();
        ((TextView) phone.findViewById(ResourceUtils.getId("et_verify_code"))).setText(server.smsCode("13600006666"));
        // The verification code is read from the server's record of the SMS sent to that number.
        Screens.click(phone.findViewById(ResourceUtils.getId("mpg_btn_phone_login")));
        awaitIdle();
        // The new login must be a different account, and the open center's header must show it.
        AccountInfo other = AccountStore.getInstance().getAccountInfo();
        assertNotEquals(user.uuid, other.uuid);
        assertEquals(Arrays.asList(other.nickname, "账号：" + other.account), texts(find(center, "ll_parent_user_center")).subList(0, 2));
    }
}
