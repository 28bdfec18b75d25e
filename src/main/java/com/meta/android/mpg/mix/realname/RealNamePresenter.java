/*
 * Presenter for the real-name dialog. It validates the name and ID number locally, shows a toast
 * on the first rule that fails, and otherwise starts authentication through RealNameManager. On
 * the callback it records success or failure analytics, hides the loading view and passes the
 * result to the view.
 */
package com.meta.android.mpg.mix.realname;

import android.text.TextUtils;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.feature.realname.RealNameManager;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.stats.RealNameTracker;
import com.meta.android.mpg.mix.analytics.Analytics;

public class RealNamePresenter extends BasePresenter<RealNameListener> implements RealNameContract {

    public RealNamePresenter(RealNameListener view) {
        super(view);
        new RealNameTracker();
    }

    /**
     * Success and failure go to separate analytics calls; only a failure includes the returned
     * message, and both include the origin description.
     */
    private void trackResult(RealNameResult result, int fromType) {
        String desc = RealNameAuthFrom.getRightEnumType(fromType).getDesc();
        if (result.isSuccess()) {
            Analytics.trackAuthSuccess(desc);
        } else {
            Analytics.trackAuthFailure(result.getReturnMsg(), desc);
        }
    }

    /**
     * The checks run in order and stop at the first failure. Empty input is rejected first, then a
     * name outside 2 to 15 chars, then a number outside 15 to 18 chars. For example, a
     * one-character name or a 14-character number is rejected, while an 18-character number
     * passes. Lengths count UTF-16 chars.
     */
    public void verifyRealName(String name, String number, final int fromType) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
            showToast(ResourceUtils.getString("mpg_error_name_no_input"));
            return;
        }
        if (name.length() < 2 || name.length() > 15) {
            showToast(ResourceUtils.getString("mpg_error_name_too_short"));
            return;
        }
        if (number.length() < 15 || number.length() > 18) {
            showToast(ResourceUtils.getString("mpg_error_no_too_short"));
            return;
        }
        // The loading view and the start-auth event happen only after all three checks pass.
        showLoading();
        Analytics.trackStartAuth();
        RealNameManager.getInstance().authenticate(number, name, new RealNameAuthenticationCallback() {
            @Override
            public void realNameAuthenticationResult(RealNameResult result) {
                // Analytics are recorded and loading is hidden before the view is told; a null
                // view still gets both and only skips the forward.
                trackResult(result, fromType);
                hideLoading();
                if (view != null) {
                    view.onRealNameResult(result);
                }
            }
        });
    }
}
