/*
 * Tests AccountService calls against SdkServer, each through the base class's call helper, so
 * results and error codes are checked after the asynchronous request completes. Covered are
 * phone-code login with history counts and store listeners, and session check versus session
 * login. Also covered: account generation, phone and password binding, the forgot-password flow
 * and playtime sync, a refused password login, a request with the server stopped, and
 * AccountStore's per-id flags.
 */
package com.meta.android.mpg.mix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meta.android.mpg.SdkTestBase;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.db.AccountHistoryDao;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.AccountPhoneInfo;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.util.Prefs;
import com.meta.android.mpg.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest extends SdkTestBase {
    /**
     * A singleton shared by all tests: the base class resets stores and DAOs but not the service,
     * so anything it holds itself carries over.
     */
    private final AccountService service = AccountService.getInstance();

    @Test
    public void phoneCodeLoginSavesTheAccountAndCountsLogins() {
        List<String> heard = new ArrayList<>();
        AccountStore.getInstance().addListener(info -> heard.add(info.uuid));
        AccountInfo first = loginByPhone("13800000001");
        assertEquals(first.uuid, AccountStore.getInstance().getAccountInfo().uuid);
        assertEquals(1, AccountHistoryDao.getInstance(app).find(first.uuid).loginCount);
        assertEquals(first.uuid, loginByPhone("13800000001").uuid);
        assertEquals(2, AccountHistoryDao.getInstance(app).find(first.uuid).loginCount);
        assertEquals(List.of(first.uuid, first.uuid), heard);

        // A fresh code is requested first. wrong is whichever of the two fixed values differs from
        // the server's code, so the login is always refused with 403.
        SdkTestBase.<Boolean>call(r -> service.requestByType(LoginType.LOGIN, "13800000001", r));
        String wrong = server.smsCode("13800000001").equals("111111") ? "222222" : "111111";
        Result<AccountInfo> refused = call(r -> service.loginByPhoneCode("13800000001", wrong, r));
        assertEquals(403, refused.code);
        assertEquals("验证码错误", refused.msg);
    }

    @Test
    public void sessionLoginSavesTheSessionAndCheckSessionDoesNot() {
        AccountInfo me = loginByPhone("13800000002");
        // The session issued at login is what the store keeps for the account. Removing it shows
        // which of the next two calls writes it back.
        String session = server.session(me.uuid);
        assertEquals(session, AccountStore.getInstance().getSession(me.account));
        AccountStore.getInstance().removeSession(session);

        // checkSession returns the account without saving the session, while loginWithSession
        // saves it again; an unknown session gets 401.
        assertEquals(me.uuid, SdkTestBase.<AccountInfo>call(r -> service.checkSession(me.uuid, session, r)).value.uuid);
        assertNull(AccountStore.getInstance().getSession(me.account));
        assertEquals(me.uuid, SdkTestBase.<AccountInfo>call(r -> service.loginWithSession(me.uuid, session, r)).value.uuid);
        assertEquals(session, AccountStore.getInstance().getSession(me.account));
        assertEquals(401, SdkTestBase.<AccountInfo>call(r -> service.loginWithSession(me.uuid, "old", r)).code);
    }

    @Test
    public void bindCheckAndPasswordRequestsReachTheServer() {
        // A generated account has no phone, so checking it yields 404 with the server's message.
        String generated = SdkTestBase.<String>call(service::generateAccount).value;
        Result<AccountPhoneInfo> noPhone = call(r -> service.checkAccountPhone(generated, r));
        assertEquals(404, noPhone.code);
        assertEquals("账号未绑定手机号", noPhone.msg);

        AccountInfo me = loginByPhone("13800000003");
        SdkTestBase.<Boolean>call(r -> service.requestByType(LoginType.BIND_PHONE, "13900000003", r));
        AccountInfo bound = SdkTestBase.<AccountInfo>call(r -> service.getPhoneBindInfo("13900000003", server.smsCode("13900000003"), r)).value;
        assertEquals(me.uuid, bound.uuid);
        assertEquals(me.uuid, SdkTestBase.<AccountInfo>call(r -> service.getAccountBindInfo(me.account, "pw", r)).value.uuid);

        // The phone comes back masked as 3 digits, 4 stars and 4 digits; the forgot-password
        // request and checkPhone take phoneEncrypt instead of the plain number.
        AccountPhoneInfo phone = SdkTestBase.<AccountPhoneInfo>call(r -> service.checkAccountPhone(me.account, r)).value;
        assertEquals("139****0003", phone.phone);
        assertTrue(SdkTestBase.<Boolean>call(r -> service.requestByType(LoginType.FORGET_PASSWORD, phone.phoneEncrypt, r)).value);
        // checkPhone trades the code for the sign code that setPassword requires.
        String sign = SdkTestBase.<PhoneCheckResult>call(r -> service.checkPhone(phone.phoneEncrypt, server.smsCode("13900000003"), r)).value.signCode;
        assertEquals(me.uuid, SdkTestBase.<AccountInfo>call(r -> service.setPassword(me.account, "secret", sign, r)).value.uuid);
        assertNotNull(Prefs.getString(app, "meta_local_data", null));

        // syncPlaytime takes no callback, so awaitIdle is the only wait before the request body is
        // read.
        service.syncPlaytime();
        awaitIdle();
        assertNotNull(server.lastBody("combine/player/v1/playtime/sync"));
    }

    @Test
    public void passwordLoginGoesWithoutTheHiddenKeyAndIsRefused() {
        AccountInfo me = loginByPhone("13800000004");
        Result<AccountInfo> refused = call(r -> service.loginWithPassword(me.account, "secret", r));
        assertEquals(400, refused.code);
        assertEquals("缺少密码", refused.msg);
        assertFalse(server.lastBody("combine/auth/v1/account/login").has("passwordEncrypt"));

        // With the server stopped, the request cannot connect, and the callback reports -1 instead
        // of an HTTP status.
        SdkServer.stop();
        assertEquals(-1, SdkTestBase.<Boolean>call(r -> service.requestByType(LoginType.LOGIN, "13800000004", r)).code);
    }

    @Test
    public void accountStoreKeepsTheAccountAndPerIdFlags() {
        // Unlike the other tests in this class, this one initialises SdkManager with a fresh
        // activity before using the store.
        SdkManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), "key");
        AccountStore store = AccountStore.getInstance();
        // With no login, getAccountInfo returns an object with a null uuid rather than null, and
        // clearAccountInfo returns to that state.
        assertNull(store.getAccountInfo().uuid);
        AccountInfo me = loginByPhone("13800000005");
        assertEquals(me.nickname, store.getAccountInfo().nickname);
        store.clearAccountInfo();
        assertNull(store.getAccountInfo().uuid);

        // Per-uuid flags start false, an unset count reads -1, and the phone starts as an empty
        // string.
        assertFalse(store.isNewUser(me.uuid));
        store.setNewUser(me.uuid, true);
        assertTrue(store.isNewUser(me.uuid));
        assertEquals(-1, store.getNewEffectiveUserCount(me.uuid));
        store.setNewEffectiveUserCount(me.uuid, 3);
        assertEquals(3, store.getNewEffectiveUserCount(me.uuid));
        assertEquals("", store.getUserPhone());
        store.setUserPhone("13800000005");
        assertEquals("13800000005", store.getUserPhone());
    }
}
