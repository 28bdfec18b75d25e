/*
 * Declares the auth requests of the SDK server, covering login by password, SMS or session,
 * binding lookups, password setup, checks on accounts and phones, and account generation. Every
 * call except syncPlaytime reports through an HttpCallback that wraps an ApiResponse, and the
 * payload type differs from call to call.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.mix.base.ApiResponse;
import com.meta.android.mpg.mix.model.AccountPhoneInfo;
import com.meta.android.mpg.mix.model.LoginResult;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.net.HttpCallback;

/**
 * The auth endpoints of the SDK server; AuthRequests sends them.
 */
public interface AuthApi {
    /**
     * Takes no callback, so the caller gets no result or error back from it.
     */
    void syncPlaytime();

    void loginWithPassword(String account, String password, HttpCallback<ApiResponse<LoginResult>> callback);

    void loginBySms(String phone, String phoneCode, HttpCallback<ApiResponse<LoginResult>> callback);

    void getAccountBindInfo(String account, String password, HttpCallback<ApiResponse<LoginResult>> callback);

    void getPhoneBindInfo(String phone, String phoneCode, HttpCallback<ApiResponse<LoginResult>> callback);

    void setPassword(String account, String password, String signCode, HttpCallback<ApiResponse<LoginResult>> callback);

    /**
     * Answers only with a Boolean for the given LoginType and value.
     */
    void requestByType(LoginType type, String value, HttpCallback<ApiResponse<Boolean>> callback);

    void checkAccountPhone(String account, HttpCallback<ApiResponse<AccountPhoneInfo>> callback);

    void generateAccount(HttpCallback<ApiResponse<String>> callback);

    void checkPhone(String phoneEncrypt, String phoneCode, HttpCallback<ApiResponse<PhoneCheckResult>> callback);

    void checkSession(String uuid, String sessionId, HttpCallback<ApiResponse<LoginResult>> callback);
}
