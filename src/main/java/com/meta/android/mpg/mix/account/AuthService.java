/*
 * Declares the asynchronous login and account calls. None of them returns a value; each reports
 * through a ResultCallback that wraps an ApiResponse. Code login, registration, password login,
 * password setting, phone binding lookup and session checks all yield a LoginResult, while the
 * token, config, login check and phone check calls yield their own types.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.mix.base.ApiResponse;
import com.meta.android.mpg.mix.model.ConfigInfo;
import com.meta.android.mpg.mix.model.LoginResult;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.base.ResultCallback;

public interface AuthService {
    void fetchToken(ResultCallback<ApiResponse<String>> handler);

    /**
     * Takes no callback, so callers get no result from it.
     */
    void cancel();

    void fetchConfig(String id, ResultCallback<ApiResponse<ConfigInfo>> handler);

    /**
     * The Boolean result comes back inside the ApiResponse, not as a return value.
     */
    void checkLogin(LoginType loginType, String account, ResultCallback<ApiResponse<Boolean>> handler);

    void getPhoneBindInfo(String userId, String phone, ResultCallback<ApiResponse<LoginResult>> handler);

    void loginWithCode(String phone, String code, ResultCallback<ApiResponse<LoginResult>> callback);

    void registerWithCode(String phone, String password, String code, ResultCallback<ApiResponse<LoginResult>> callback);

    void loginWithPassword(String phone, String password, ResultCallback<ApiResponse<LoginResult>> callback);

    void checkSession(String uuid, String sessionId, ResultCallback<ApiResponse<LoginResult>> callback);

    void setPassword(String phone, String password, ResultCallback<ApiResponse<LoginResult>> callback);

    void checkPhone(String phone, String areo, ResultCallback<ApiResponse<PhoneCheckResult>> callback);


}
