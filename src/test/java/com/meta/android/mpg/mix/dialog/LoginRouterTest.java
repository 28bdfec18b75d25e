/*
 * Tests the login dialogs on a plain activity, with SdkManager initialised before each test. The
 * first test moves from phone login with no history, to the close button shown from the floating
 * view, to history login once an account exists. It then takes a history login that a restarted
 * server refuses, and goes to another account and back. Other tests cover the locked-user dialog's
 * switch, quit and real-name cases, and the welcome-back nickname.
 */
package com.meta.android.mpg.mix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meta.android.mpg.SdkTestBase;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.history.HistoryLoginDialog;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.phone.PhoneLoginDialog;
import com.meta.android.mpg.server.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LoginRouterTest extends SdkTestBase {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().init(activity, "key");
    }

    /**
     * The generic return lets callers assign to any view type; a mismatch fails with
     * ClassCastException at the call site.
     */
    private static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtils.getId(id));
    }

    /**
     * awaitIdle lets routing that depends on asynchronous work finish before the latest dialog is
     * read.
     */
    private Dialog route(boolean fromFloatView, Result<AccountInfo> callback) {
        LoginRouter.getInstance().route(activity, fromFloatView, callback);
        awaitIdle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void routeOpensHistoryOrPhoneLoginAndEachLogsInOrFails() throws Exception {
        Result<AccountInfo> byPhone = new Result<>();
        Dialog phone = route(false, byPhone);
        assertTrue(phone instanceof PhoneLoginDialog);
        TextView login = view(phone, "mpg_btn_phone_login");
        assertFalse(login.isEnabled());
        ((TextView) view(phone, "et_phone_number")).setText("13800000011");
        // click() moves the clock a second forward first, so the throttle lets both this click and
        // the login click through.
        click(view(phone, "btn_get_verify_code"));
        awaitIdle();
        ((TextView) view(phone, "et_verify_code")).setText(server.smsCode("13800000011"));
        click(login);
        await(() -> byPhone.done);
        awaitIdle();
        assertFalse(phone.isShowing());

        Dialog floating = route(true, new Result<>());
        assertTrue(floating instanceof PhoneLoginDialog);
        // Only a route from the floating view shows the close button.
        assertEquals(View.VISIBLE, view(floating, "mpg_iv_phone_login_close").getVisibility());
        floating.dismiss();
        Result<AccountInfo> byHistory = new Result<>();
        // After the phone login there is history, so the same route now shows the history dialog,
        // whose first row is that account.
        Dialog history = route(false, byHistory);
        assertTrue(history instanceof HistoryLoginDialog);
        ListView list = view(history, "mpg_lv_history_accounts");
        // Advances a second before the item click, as click() does for buttons.
        later();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await(() -> byHistory.done);
        assertEquals(byPhone.value.uuid, byHistory.value.uuid);

        // The restarted server does not accept the session kept with the history entry, so the
        // item click ends in 401.
        SdkServer.stop();
        server = SdkServer.start();
        Result<AccountInfo> refused = new Result<>();
        history = route(false, refused);
        list = view(history, "mpg_lv_history_accounts");
        later();
        // A null view is enough for performItemClick here; position 0 selects the first account.
        list.performItemClick(null, 0, 0);
        await(() -> refused.done);
        assertEquals(401, refused.code);
        click(view(history, "mpg_tv_other_account"));
        Dialog other = ShadowDialog.getLatestDialog();
        // Phone login opened from history shows a back button that returns to the history dialog.
        assertEquals(View.VISIBLE, view(other, "mpg_iv_phone_login_back").getVisibility());
        click(view(other, "mpg_iv_phone_login_back"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HistoryLoginDialog);
    }

    @Test
    public void userLockedShowsTheMessageQuitsOrSwitchesAccount() {
        Result<AccountInfo> callback = new Result<>();
        UserLockedDialog.show(activity, "账号已被封禁", callback);
        Dialog locked = ShadowDialog.getLatestDialog();
        assertEquals("系统提示", ((TextView) view(locked, "tv_account_user_locked_title")).getText().toString());
        assertEquals("账号已被封禁", ((TextView) view(locked, "tv_account_user_locked_content")).getText().toString());
        click(view(locked, "tv_switch_account"));
        assertFalse(locked.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);

        UserLockedDialog.show(activity, "账号已被封禁", callback);
        click(view(ShadowDialog.getLatestDialog(), "tv_quit_game"));
        // Quit reports code 14 to the callback, finishes the activity and kills the process, which
        // ShadowProcess records.
        assertEquals(14, callback.code);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Once the config fetched at init requires real-name registration, the switch-account
        // option is hidden.
        server.setRealNameRequired(true);
        SdkManager.getInstance().init(activity, "key");
        await(() -> SdkManager.getInstance().getConfig().realNameRequired);
        UserLockedDialog.show(activity, "账号已被封禁", callback);
        assertEquals(View.GONE, view(ShadowDialog.getLatestDialog(), "tv_switch_account").getVisibility());
    }

    @Test
    public void welcomeBackShowsTheNickname() {
        // The welcome text is a fixed prefix followed by the nickname of the account stored by
        // this login.
        AccountInfo me = loginByPhone("13800000012");
        WelcomeBackDialog.show(activity);
        assertEquals("欢迎回来，" + me.nickname, ((TextView) view(ShadowDialog.getLatestDialog(), "contentTv")).getText().toString());
    }
}
