/*
 * Receives a login's outcome: the account, or an error code and message.
 */
package com.meta.android.mpg.mix.callback;

import com.meta.android.mpg.mix.model.AccountInfo;

public interface LoginCallback {
    void loginSuccess(AccountInfo accountInfo);

    void loginFail(int code, String msg);
}
