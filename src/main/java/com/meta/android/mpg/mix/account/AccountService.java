/*
 * Wraps the requests of an AuthApi (an AuthRequests instance) behind a lazily created singleton
 * and turns each HTTP reply into a ResultCallback result. The login-style calls share
 * LoginCallback. It unwraps ApiResponse<LoginResult>, writes the account (and, for some calls, the
 * session) into AccountStore, then hands the AccountInfo to the caller. The other calls use
 * anonymous HttpCallbacks that forward failures through dispatchError and replies through
 * dispatchResult from BaseService. setPassword instead saves the reply's localData to
 * LocalDataStore on a pool thread before reporting the account.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.mix.base.ApiResponse;
import com.meta.android.mpg.mix.base.BaseService;
import com.meta.android.mpg.mix.base.ResultCallback;
import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.ThreadPool;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.AccountPhoneInfo;
import com.meta.android.mpg.mix.model.LoginResult;
import com.meta.android.mpg.mix.model.LoginType;
import com.meta.android.mpg.mix.model.PhoneCheckResult;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.storage.LocalDataStore;

public class AccountService extends BaseService {

    /**
     * Created on the first getInstance call; the constructor is private, so every caller shares
     * this one object and its authApi.
     */
    private static AccountService instance;
    private final AuthApi authApi = new AuthRequests();

    private AccountService() {
    }

    /**
     * Writes value to LocalDataStore on a ThreadPool executor thread, so the calling HTTP callback
     * returns before the write finishes; the store is looked up with the context from
     * AppContextHolder.
     */
    private void runInBackground(String value) {
        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LocalDataStore.getInstance(AppContextHolder.getContext()).save(value);
            }
        });
    }

    public static AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * Uses the one-argument LoginCallback, so a success saves the account to AccountStore but
     * stores no session.
     */
    public void loginWithPassword(String account, String password, ResultCallback<AccountInfo> callback) {
        authApi.loginWithPassword(account, password, new LoginCallback(callback));
    }

    /**
     * Same LoginCallback as loginWithPassword: a successful check stores the returned account but
     * neither removes nor stores a session.
     */
    public void checkSession(String uuid, String sessionId, ResultCallback<AccountInfo> callback) {
        authApi.checkSession(uuid, sessionId, new LoginCallback(callback));
    }

    /**
     * Same request as checkSession, but the callback is told to store the returned sessionId under
     * the account, in place of the old one it is handed.
     */
    public void loginWithSession(String uuid, String sessionId, ResultCallback<AccountInfo> callback) {
        LoginCallback loginCallback = new LoginCallback(callback, true);
        // Setting this field is what makes LoginCallback remove the passed-in session from
        // AccountStore after a successful reply, before it stores the new one.
        loginCallback.sessionId = sessionId;
        authApi.checkSession(uuid, sessionId, loginCallback);
    }

    public void getAccountBindInfo(String account, String password, ResultCallback<AccountInfo> callback) {
        authApi.getAccountBindInfo(account, password, new LoginCallback(callback));
    }

    public void getPhoneBindInfo(String phone, String phoneCode, ResultCallback<AccountInfo> callback) {
        authApi.getPhoneBindInfo(phone, phoneCode, new LoginCallback(callback));
    }

    /**
     * Unlike the login methods, a successful reply is not written to AccountStore; only its
     * localData goes to LocalDataStore, and then the account is passed on.
     */
    public void setPassword(String account, String password, String signCode, ResultCallback<AccountInfo> callback) {
        authApi.setPassword(account, password, signCode, new HttpCallback<ApiResponse<LoginResult>>() {
            @Override
            public void onError(int code, String msg) {
                AccountService.this.dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<LoginResult> result) {
                if (result.isSuccess()) {
                    if (result.data != null) {
                        // The store write runs on a background thread, so callback.onSuccess below
                        // may run before localData is saved.
                        runInBackground(result.data.localData);
                        if (callback != null) {
                            callback.onSuccess(result.data.accountInfo);
                        }
                    } else {
                        // A success response without data is reported as code -1 through this
                        // callback's own onError, which goes on to dispatchError.
                        onError(-1, "内部异常,获取数据异常");
                    }
                } else {
                    // A server-side failure keeps the server's own code and message.
                    onError(result.code, result.message);
                }
            }
        });
    }

    /**
     * type picks the SMS endpoint and the parameter name in AuthRequests; the Boolean reply goes
     * to dispatchResult with no isSuccess check here.
     */
    public void requestByType(LoginType type, String value, ResultCallback<Boolean> callback) {
        authApi.requestByType(type, value, new HttpCallback<ApiResponse<Boolean>>() {

            @Override
            public void onError(int code, String msg) {
                AccountService.this.dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<Boolean> result) {
                AccountService.this.dispatchResult(callback, result);
            }
        });
    }

    public void generateAccount(ResultCallback<String> callback) {
        authApi.generateAccount(new HttpCallback<ApiResponse<String>>() {

            @Override
            public void onError(int code, String msg) {
                AccountService.this.dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<String> result) {
                AccountService.this.dispatchResult(callback, result);
            }
        });
    }

    /**
     * Fire-and-forget: AuthRequests ignores both outcomes, so nothing reports back to the caller.
     */
    public void syncPlaytime() {
        authApi.syncPlaytime();
    }

    public void checkPhone(String phoneEncrypt, String phoneCode, ResultCallback<PhoneCheckResult> callback) {
        authApi.checkPhone(phoneEncrypt, phoneCode, new HttpCallback<ApiResponse<PhoneCheckResult>>() {

            @Override
            public void onError(int code, String msg) {
                AccountService.this.dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<PhoneCheckResult> result) {
                AccountService.this.dispatchResult(callback, result);
            }
        });
    }


    public void loginByPhoneCode(String phone, String phoneCode, ResultCallback<AccountInfo> callback) {
        // The two-argument LoginCallback with true stores the sessionId returned by the server
        // under the account; no old session is removed, because sessionId stays null.
        authApi.loginBySms(phone, phoneCode, new LoginCallback(callback, true));
    }

    /**
     * Writes the account straight to AccountStore, with no request, into the same store that
     * LoginCallback updates after a login.
     */
    public void saveHistory(AccountInfo accountInfo) {
        AccountStore.getInstance().saveAccountInfo(accountInfo);
    }

    public void checkAccountPhone(String account, ResultCallback<AccountPhoneInfo> callback) {
        authApi.checkAccountPhone(account, new HttpCallback<ApiResponse<AccountPhoneInfo>>() {
            @Override
            public void onError(int code, String msg) {
                AccountService.this.dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<AccountPhoneInfo> result) {
                // Unlike requestByType, generateAccount and checkPhone, a failed ApiResponse is
                // turned into an onError call here instead of being handed to dispatchResult.
                if (result.isSuccess()) {
                    AccountService.this.dispatchResult(callback, result);
                } else {
                    onError(result.code, result.message);
                }
            }
        });
    }

    /**
     * Stores the returned account and, when requested, its session before passing the account on.
     */
    private static class LoginCallback extends HttpCallback<ApiResponse<LoginResult>> {

        /**
         * Leaves storeSession false and sessionId null, so a success only saves the AccountInfo.
         */
        public LoginCallback(ResultCallback<AccountInfo> callback) {
            this.callback = callback;
        }

        public LoginCallback(ResultCallback<AccountInfo> callback, boolean storeSession) {
            this.callback = callback;
            this.storeSession = storeSession;
        }

        /**
         * False unless the two-argument constructor asks for it, so only loginWithSession and
         * loginByPhoneCode save the session.
         */
        private boolean storeSession = false;

        /**
         * May be null; both uses are guarded, so a null callback still lets the store updates run.
         */
        private ResultCallback<AccountInfo> callback;
        /**
         * The old session, set only by loginWithSession; it is removed from the store on success.
         */
        private String sessionId;

        @Override
        public void onError(int code, String msg) {
            if (callback != null) {
                callback.onError(code, msg);
            }
        }

        @Override
        public void onSuccess(ApiResponse<LoginResult> result) {
            // A null reply becomes error -1 instead of a NullPointerException on isSuccess.
            if (result == null) {
                onError(-1, "内部异常");
                return;
            }
            if (result.isSuccess()) {
                // 删除老的sessionId
                if (sessionId != null) {
                    // Runs before the data check, so the old session is removed even when the
                    // reply then fails with -1 for missing data.
                    AccountStore.getInstance().removeSession(sessionId);
                }
                if (result.data != null) {
                    AccountInfo accountInfo = result.data.accountInfo;
                    String account = accountInfo.account;
                    if (storeSession) {
                        // Example: loginByPhoneCode for account "a1" with returned sessionId "s2"
                        // saves the pair (a1, s2); loginWithSession with old session "s1" first
                        // removes s1 and then saves (a1, s2).
                        AccountStore.getInstance().saveSession(account, result.data.sessionId);
                    }
                    // The account is saved on every successful path, whether or not a session is
                    // stored, and before the caller is told.
                    AccountStore.getInstance().saveAccountInfo(accountInfo);
                    if (callback != null) {
                        callback.onSuccess(accountInfo);
                    }
                } else {
                    onError(-1, "内部异常,获取数据异常");
                }
            } else {
                onError(result.code, result.message);
            }
        }
    }
}
