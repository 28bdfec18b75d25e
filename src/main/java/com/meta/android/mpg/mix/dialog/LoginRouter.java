/*
 * Picks the first login screen: the history account dialog when history exists and the call is not
 * from the float view, and the phone login dialog otherwise.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Activity;

import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.analytics.Analytics;
import com.meta.android.mpg.mix.history.HistoryLoginDialog;
import com.meta.android.mpg.mix.phone.PhoneLoginDialog;

public class LoginRouter {

    /**
     * volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile LoginRouter instance;

    public static LoginRouter getInstance() {
        if (instance == null) {
            synchronized (LoginRouter.class) {
                if (instance == null) {
                    instance = new LoginRouter();
                }
            }
        }
        return instance;
    }

    public void route(Activity activity, boolean isFromFloatView, LoginCallback callback) {
        // A call from the float view always goes to phone login, even when history accounts exist.
        if (AccountStore.getInstance().hasHistoryAccounts() && !isFromFloatView) {
            Analytics.trackPage("历史账号登录页");
            HistoryLoginDialog.show(activity, callback);
        } else {
            Analytics.trackPage("手机账号登录页");
            PhoneLoginDialog.show(activity, false, isFromFloatView, callback);
        }
    }
}
