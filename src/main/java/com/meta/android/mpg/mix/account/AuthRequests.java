/*
 * Builds the request for each AuthApi call and sends it through the ApiClient singleton to a fixed
 * endpoint built by UrlConfig.buildUrl. Most methods put their arguments into a HashMap body and
 * pass the caller's HttpCallback straight to requestResult, so the reply is handled by ApiClient
 * and that callback. Passwords are RSA-encrypted with RsaUtil before they enter the body as
 * passwordEncrypt. checkSession sends its values as headers instead. syncPlaytime uses the plain
 * request method with a null body and a callback that does nothing.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.mix.base.ApiResponse;
import com.meta.android.mpg.mix.common.RsaUtil;
import com.meta.android.mpg.mix.config.UrlConfig;
import com.meta.android.mpg.mix.model.AccountPhoneInfo;
import com.meta.android.mpg.mix.model.LoginResult;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.net.HttpCallback;

import java.util.HashMap;
import java.util.Map;

public class AuthRequests implements AuthApi {

    /**
     * The endpoint URLs are computed once, when the class is initialized, and reused for every
     * request.
     */
    private static final String PHONE_LOGIN_URL = UrlConfig.buildUrl("combine/auth/v1/phone/login");
    private static final String SMS_PHONE_LOGIN_URL = UrlConfig.buildUrl("combine/auth/v1/sms/phone/login");
    private static final String ACCOUNT_CHECK_URL = UrlConfig.buildUrl("combine/auth/v1/account/check");
    private static final String ACCOUNT_BIND_INFO_URL = UrlConfig.buildUrl("combine/auth/v1/account/bind/info");
    private static final String ACCOUNT_LOGIN_URL = UrlConfig.buildUrl("combine/auth/v1/account/login");
    private static final String PHONE_BIND_INFO_URL = UrlConfig.buildUrl("combine/auth/v1/phone/bind/info");
    private static final String SMS_PHONE_BIND_URL = UrlConfig.buildUrl("combine/auth/v1/sms/phone/bind");
    private static final String SMS_PWD_FORGET_URL = UrlConfig.buildUrl("combine/auth/v1/sms/pwd/forget/encrypt");
    private static final String PWD_FORGET_PHONE_CHECK_URL = UrlConfig.buildUrl("combine/auth/v1/pwd/forget/phone/check/encrypt");
    private static final String ACCOUNT_PWD_SET_URL = UrlConfig.buildUrl("combine/auth/v1/account/pwd/set");
    private static final String ACCOUNT_GENERATE_URL = UrlConfig.buildUrl("combine/auth/v1/account/generate");
    private static final String ACCOUNT_PHONE_CHECK_URL = UrlConfig.buildUrl("combine/auth/v1/account/phone/check/encrypt");
    private static final String PLAYTIME_SYNC_URL = UrlConfig.buildUrl("combine/player/v1/playtime/sync");

    @Override
    public void syncPlaytime() {
        // Both callback methods are empty, so success and failure are dropped and the caller of
        // syncPlaytime gets no result.
        ApiClient.getInstance().request(PLAYTIME_SYNC_URL, null, new HttpCallback<Object>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(Object result) {
            }
        });
    }

    @Override
    public void loginWithPassword(String account, String password, HttpCallback<ApiResponse<LoginResult>> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("account", account);
        // If encryption throws, the exception is only printed and the request still goes out with
        // just the account and no passwordEncrypt key.
        try {
            // Only the encrypted string is put into param; the plain password never enters the
            // request body.
            String encrypt = RsaUtil.encrypt("MIGfMA0GCSsLSVx9TQZUPTISS1IOVLCXhURJxMUsP4A0EI9I/qFLw1ldz0lPfbL8Qk1n+qdXqhdD+l1TuwOtPphRFoZiRZdZAM1O4vo0qs3CqHmqakyr+/c7QlA/qbRkvabp4dsXTlKtsyWrpIIEXOJ5UjI23yl2Vmj3vKZ3xY49rbghgq3BvgkcZBTEEaZESQFQ7ur6WCvvNH59zoUVBCCX", password);
            param.put("passwordEncrypt", encrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestResult(ACCOUNT_LOGIN_URL, param, callback);
    }

    @Override
    public void loginBySms(String phone, String phoneCode, HttpCallback<ApiResponse<LoginResult>> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("phone", phone);
        param.put("phoneCode", phoneCode);
        ApiClient.getInstance().requestResult(PHONE_LOGIN_URL, param, callback);
    }

    @Override
    public void getAccountBindInfo(String account, String password, HttpCallback<ApiResponse<LoginResult>> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("account", account);
        // Same encryption and failure handling as loginWithPassword; on an exception the body
        // holds only the account.
        try {
            String encrypt = RsaUtil.encrypt("MIGfMA0GCSsLSVx9TQZUPTISS1IOVLCXhURJxMUsP4A0EI9I/qFLw1ldz0lPfbL8Qk1n+qdXqhdD+l1TuwOtPphRFoZiRZdZAM1O4vo0qs3CqHmqakyr+/c7QlA/qbRkvabp4dsXTlKtsyWrpIIEXOJ5UjI23yl2Vmj3vKZ3xY49rbghgq3BvgkcZBTEEaZESQFQ7ur6WCvvNH59zoUVBCCX", password);
            param.put("passwordEncrypt", encrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestResult(ACCOUNT_BIND_INFO_URL, param, callback);
    }

    @Override
    public void getPhoneBindInfo(String phone, String phoneCode, HttpCallback<ApiResponse<LoginResult>> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("phone", phone);
        param.put("phoneCode", phoneCode);
        ApiClient.getInstance().requestResult(PHONE_BIND_INFO_URL, param, callback);
    }

    @Override
    public void setPassword(String account, String password, String signCode, HttpCallback<ApiResponse<LoginResult>> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("account", account);
        // Same encryption handling as the login; signCode is added after the try block, so it is
        // sent even when encryption fails.
        try {
            String encrypt = RsaUtil.encrypt("MIGfMA0GCSsLSVx9TQZUPTISS1IOVLCXhURJxMUsP4A0EI9I/qFLw1ldz0lPfbL8Qk1n+qdXqhdD+l1TuwOtPphRFoZiRZdZAM1O4vo0qs3CqHmqakyr+/c7QlA/qbRkvabp4dsXTlKtsyWrpIIEXOJ5UjI23yl2Vmj3vKZ3xY49rbghgq3BvgkcZBTEEaZESQFQ7ur6WCvvNH59zoUVBCCX", password);
            param.put("passwordEncrypt", encrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.put("signCode", signCode);
        ApiClient.getInstance().requestResult(ACCOUNT_PWD_SET_URL, param, callback);
    }

    @Override
    public void requestByType(LoginType type, String value, HttpCallback<ApiResponse<Boolean>> callback) {
        // Starts as the login SMS URL, so a LoginType not listed in the switch sends an empty body
        // to that endpoint.
        String url = SMS_PHONE_LOGIN_URL;
        Map<String, Object> params = new HashMap<>();
        switch (type) {
            // Example: requestByType(BIND_PHONE, v) posts {phoneNumber: v} to the sms/phone/bind
            // endpoint.
            case BIND_PHONE:
                url = SMS_PHONE_BIND_URL;
                params.put("phoneNumber", value);
                break;
            case LOGIN:
                url = SMS_PHONE_LOGIN_URL;
                params.put("phoneNumber", value);
                break;
            case FORGET_PASSWORD:
                url = SMS_PWD_FORGET_URL;
                // value is put under the Encrypt key as given; this method does not encrypt it
                // itself.
                params.put("phoneNumberEncrypt", value);
                break;
            default:
                break;
        }
        ApiClient.getInstance().requestResult(url, params, callback);
    }

    @Override
    public void checkAccountPhone(String account, HttpCallback<ApiResponse<AccountPhoneInfo>> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("account", account);
        // Only the account is sent; the reply type is AccountPhoneInfo.
        ApiClient.getInstance().requestResult(ACCOUNT_PHONE_CHECK_URL, param, callback);
    }

    @Override
    public void generateAccount(HttpCallback<ApiResponse<String>> callback) {
        Map<String, Object> param = new HashMap<>();
        // The body is an empty map rather than null, unlike the body in syncPlaytime.
        ApiClient.getInstance().requestResult(ACCOUNT_GENERATE_URL, param, callback);
    }

    @Override
    public void checkPhone(String phoneEncrypt, String phoneCode, HttpCallback<ApiResponse<PhoneCheckResult>> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("phoneEncrypt", phoneEncrypt);
        param.put("phoneCode", phoneCode);
        // Posts to the forgotten-password phone-check endpoint; phoneEncrypt is passed through
        // unchanged.
        ApiClient.getInstance().requestResult(PWD_FORGET_PHONE_CHECK_URL, param, callback);
    }

    @Override
    public void checkSession(String uuid, String sessionId, HttpCallback<ApiResponse<LoginResult>> callback) {
        // uuid and sessionId go into headers through requestResultWithHeaders, with an empty body;
        // AccountService uses this call for both checkSession and loginWithSession.
        Map<String, String> headerParam = new HashMap<>();
        headerParam.put("uuid", uuid);
        headerParam.put("sessionId", sessionId);
        Map<String, Object> bodyParam = new HashMap<>();
        ApiClient.getInstance().requestResultWithHeaders(ACCOUNT_CHECK_URL, headerParam, bodyParam, callback);
    }
}
