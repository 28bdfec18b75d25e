/*
 * Sends a real-name check for the current account and turns the server's reply into a
 * RealNameResult for the caller. The account's uuid, the name and the card number go as parameters
 * to one endpoint through ApiClient. A successful reply that carries data also stores the returned
 * age through RealNameRecorder, keyed by that uuid, before the callback runs. The manager keeps no
 * state beyond its lazily created single instance.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.base.ApiResponse;
import com.meta.android.mpg.mix.config.UrlConfig;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.net.HttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the user's name and ID number to the server for real-name verification; a verified age is
 * recorded for the current user.
 */
public class RealNameManager {
    private static final String REAL_NAME_AUTH_URL = UrlConfig.buildUrl("combine/realname/v1/auth");

    /**
     * volatile lets the unlocked first check see a fully built instance; the second check inside
     * the lock stops two threads that both saw null from creating two.
     */
    private static volatile RealNameManager instance;

    private RealNameManager() {
    }

    public static RealNameManager getInstance() {
        if (instance == null) {
            synchronized (RealNameManager.class) {
                if (instance == null) {
                    instance = new RealNameManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback runs on the main thread with the server's code and message.
     */
    public void authenticate(String number, String name, final RealNameAuthenticationCallback callback) {
        // The uuid is read now, so the age is stored under the account that made the request even
        // if the account changes before the reply arrives.
        final String uid = AccountStore.getInstance().getAccountInfo().uuid;
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uid);
        params.put("realName", name);
        params.put("cardNo", number);
        ApiClient.getInstance().requestResult(REAL_NAME_AUTH_URL, params, new HttpCallback<ApiResponse<RealNameResult.AuthInfo>>() {
            @Override
            public void onError(int code, String msg) {
                callback.realNameAuthenticationResult(new RealNameResult(code, msg));
            }

            @Override
            public void onSuccess(ApiResponse<RealNameResult.AuthInfo> result) {
                // A null body goes down the error path with code -1, so the caller still gets
                // exactly one result.
                if (result == null) {
                    onError(-1, "内部异常");
                    return;
                }
                // The age is stored only when the server reports success and sent data; a failed
                // reply still reaches the callback with the server's code and message.
                if (result.isSuccess() && result.data != null) {
                    RealNameRecorder.record(uid, result.data.getAge());
                }
                callback.realNameAuthenticationResult(new RealNameResult(result.code, result.message));
            }
        });
    }
}
