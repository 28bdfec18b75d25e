/*
 * Asks the server for the current user's real-name details and passes the outcome to a
 * ResultCallback. Transport failures from ApiClient go straight to dispatchError. Replies go
 * through dispatchResult, which passes on the data only when the server code is 200.
 */
package com.meta.android.mpg.mix.data;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.base.ApiResponse;
import com.meta.android.mpg.mix.base.BaseService;
import com.meta.android.mpg.mix.base.ResultCallback;
import com.meta.android.mpg.mix.config.UrlConfig;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.net.HttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the current user's real-name details from the server.
 */
public class DataLoader extends BaseService {
    /**
     * Built once, when the class is initialized, from the resource base URL at that time.
     */
    private static final String REAL_NAME_INFO_URL = UrlConfig.buildUrl("combine/realname/v1/info");

    public void load(final ResultCallback<RealNameResult.AuthInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        // The uuid comes from the account that is current when load() is called.
        params.put("uuid", AccountStore.getInstance().getAccountInfo().uuid);
        ApiClient.getInstance().requestResult(REAL_NAME_INFO_URL, params, new HttpCallback<ApiResponse<RealNameResult.AuthInfo>>() {
            @Override
            public void onError(int code, String msg) {
                // The code and message here come from ApiClient, not from the server's envelope.
                dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<RealNameResult.AuthInfo> result) {
                dispatchResult(callback, result);
            }
        });
    }
}
