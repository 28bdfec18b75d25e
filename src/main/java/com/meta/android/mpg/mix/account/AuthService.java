package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.mix.api.ApiResult;
import com.meta.android.mpg.mix.model.ConfigInfo;
import com.meta.android.mpg.mix.model.LoginResult;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.network.ResultCallback;

/**
 * Every call is asynchronous and delivers its result through the handler, not a return value.
 */
public interface AuthService {
    void fetchToken(ResultCallback<ApiResult<String>> handler);

    /**
     * Cancels requests in flight. The handlers of cancelled calls may never be called.
     */
    void cancel();

    void fetchConfig(String id, ResultCallback<ApiResult<ConfigInfo>> handler);

    void checkLogin(LoginType loginType, String account, ResultCallback<ApiResult<Boolean>> handler);

    void getPhoneBindInfo(String userId, String phone, ResultCallback<ApiResult<LoginResult>> handler);

    void loginWithCode(String phone, String code, ResultCallback<ApiResult<LoginResult>> callback);

    void registerWithCode(String phone, String password, String code, ResultCallback<ApiResult<LoginResult>> callback);

    void loginWithPassword(String phone, String password, ResultCallback<ApiResult<LoginResult>> callback);

    void checkSession(String phone, String password, ResultCallback<ApiResult<LoginResult>> callback);

    void setPassword(String phone, String password, ResultCallback<ApiResult<LoginResult>> callback);

    /**
     * "areo" is passed through as named, together with the phone number being checked.
     */
    void checkPhone(String phone, String areo, ResultCallback<ApiResult<PhoneCheckResult>> callback);


}
