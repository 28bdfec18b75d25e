/*
 * Resets the SDK's singleton fields by reflection before each test and then starts SdkServer.
 * After each test it waits for the SDK's thread pool and the main looper to settle, then stops the
 * server. Subclasses run asynchronous SDK calls through call(): it passes a Result callback to the
 * request, polls the main looper with await() until the callback fires, then waits for idle.
 * loginByPhone chains two such calls and reads the login code from the server in between.
 */
package com.meta.android.mpg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.meta.android.mpg.mix.account.AccountService;
import com.meta.android.mpg.mix.analytics.EventCacheManager;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.base.ResultCallback;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.click.ClickChecker;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.db.AccountHistoryDao;
import com.meta.android.mpg.mix.db.EventDao;
import com.meta.android.mpg.mix.model.ConfigInfo;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.network.NetworkMonitor;
import com.meta.android.mpg.mix.storage.LocalDataStore;
import com.meta.android.mpg.mix.util.ThreadPool;
import com.meta.android.mpg.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Runs the server stand-in for each test and clears the SDK's static state of the last test. */
public abstract class SdkTestBase {
    protected SdkServer server;
    protected Application app;

    /**
     * Static fields get a null target; the other fields are set on the object that the class's
     * getInstance returns at this point.
     */
    @Before
    public void startServer() throws Exception {
        set(AccountHistoryDao.class, null, "instance", null);
        set(EventDao.class, null, "instance", null);
        set(EventCacheManager.class, EventCacheManager.getInstance(), "memoryCache", Collections.synchronizedList(new ArrayList<>()));
        set(NetworkMonitor.class, NetworkMonitor.getInstance(), "registered", false);
        set(LocalDataStore.class, null, "instance", null);
        set(AccountStore.class, null, "instance", null);
        set(ClickChecker.class, null, "lastClickTime", -1000L);
        set(SdkManager.class, SdkManager.getInstance(), "context", null);
        set(SdkManager.class, SdkManager.getInstance(), "appKey", null);
        set(SdkManager.class, SdkManager.getInstance(), "config", new ConfigInfo());
        app = RuntimeEnvironment.getApplication();
        server = SdkServer.start();
    }

    @After
    public void stopServer() {
        // Waiting first lets pool tasks and main-looper work started by the test finish before the
        // server goes away.
        awaitIdle();
        SdkServer.stop();
    }

    /**
     * Throws NoSuchFieldException unless the name is declared on that exact class, so a renamed
     * field fails every test's setup.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    protected static void await(BooleanSupplier done) {
        // 500 rounds of idle plus a 10 ms sleep give the 5 s limit; a condition that is already
        // true returns without any idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Until the SDK's pool and the main looper have had nothing to do for three polls (a task being
     * handed to a pool thread is briefly counted nowhere). */
    protected static void awaitIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getInstance().getExecutor();
        int[] quiet = {0};
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Equal submitted and completed counts mean the pool has nothing queued or running, as
            // far as its approximate counts show.
            boolean idle = pool.getCompletedTaskCount() == pool.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle();
            // A busy poll resets the streak to zero, so only three idle polls in a row, about 30
            // ms apart, end the wait.
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        });
    }

    /** A second later, so ClickChecker lets the next click through. */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * performClick returns true only if a click listener ran, so the assert also fails when the
     * view has none.
     */
    protected static void click(View view) {
        later();
        assertTrue(view.performClick());
    }

    /**
     * The request must hand result to the SDK method. Waiting for idle afterwards lets work the
     * SDK starts after the callback run before the test asserts.
     */
    protected static <T> Result<T> call(Consumer<Result<T>> request) {
        Result<T> result = new Result<>();
        request.accept(result);
        await(() -> result.done);
        awaitIdle();
        return result;
    }

    /** Asks the server for a login code and logs in with it. */
    protected AccountInfo loginByPhone(String phone) {
        assertTrue(SdkTestBase.<Boolean>call(r -> AccountService.getInstance().requestByType(LoginType.LOGIN, phone, r)).value);
        return SdkTestBase.<AccountInfo>call(r -> AccountService.getInstance().loginByPhoneCode(phone, server.smsCode(phone), r)).value;
    }

    public static class Result<T> implements ResultCallback<T>, LoginCallback {
        /**
         * Volatile because await reads it on the test thread. value, code and msg are written
         * before it, so they are visible once done reads true.
         */
        public volatile boolean done;
        public T value;
        public int code;
        public String msg;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void loginSuccess(AccountInfo accountInfo) {
            // Unchecked: with a T other than AccountInfo, the wrong type only shows up as a
            // ClassCastException where value is used.
            onSuccess((T) accountInfo);
        }

        @Override
        public void loginFail(int code, String msg) {
            onError(code, msg);
        }
    }
}
