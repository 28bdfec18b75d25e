/*
 * Supplies the user center view with account info from AccountStore, a menu list built from the
 * account and sandbox state, and real-name info fetched through DataLoader. Each load pushes its
 * result to the view only while one is attached. accountInfo and authInfo are kept in public
 * fields, which the fragment reads when it handles taps.
 */
package com.meta.android.mpg.mix.usercenter;

import android.text.TextUtils;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.base.ResultCallback;
import com.meta.android.mpg.mix.data.DataLoader;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.mix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPresenter extends BasePresenter<UserCenterView> implements UserCenterContract {

    private DataLoader dataLoader = new DataLoader();
    /**
     * Set by loadAccountInfo and read by the fragment's password and phone actions; it is null
     * until the first load.
     */
    public AccountInfo accountInfo;
    /**
     * Holds the last successful real-name result, even when that result is null.
     */
    public RealNameResult.AuthInfo authInfo;

    public UserCenterPresenter(UserCenterView view) {
        super(view);
    }

    private MenuItem createMenuItem(String title, int iconRes, int action) {
        MenuItem menuItem = new MenuItem();
        menuItem.title = title;
        menuItem.iconRes = iconRes;
        menuItem.action = action;
        return menuItem;
    }

    public void loadAccountInfo() {
        accountInfo = AccountStore.getInstance().getAccountInfo();
        if (view != null) {
            view.showAccountInfo(accountInfo);
        }
    }

    public void loadMenuItems() {
        // Example: an account with a non-empty name outside the sandbox gets six items, actions 1
        // to 6 in order. An empty account name, or sandbox mode, gives four items, actions 3 to 6.
        List<MenuItem> items = new ArrayList<>();
        // Reads the store again rather than the accountInfo field, so it does not depend on an
        // earlier loadAccountInfo call.
        AccountInfo accountInfo = AccountStore.getInstance().getAccountInfo();
        // 是否展示密码和手机号绑定相关
        if (!StringUtils.isEmpty(accountInfo.account)) {
            if (!RealNameChecker.getInstance().isSandbox()) { // 在沙盒内屏蔽修改密码和修改手机
                //修改密码
                items.add(createMenuItem(ResourceUtils.getString("mpg_modify_password"),
                        ResourceUtils.getDrawableId("mpg_ic_modify_password"), 1));
                //绑定手机
                items.add(createMenuItem(accountInfo.phoneBound ? "修改绑定手机" : "绑定手机",
                        ResourceUtils.getDrawableId("mpg_bind_account"), 2));
            }

        }
        //实名信息
        items.add(createMenuItem(ResourceUtils.getString("mpg_see_real_name"),
                ResourceUtils.getDrawableId("mpg_ic_real_name_info"), 3));
        //在线客服
        items.add(createMenuItem(ResourceUtils.getString("mpg_customer_service_center"),
                ResourceUtils.getDrawableId("mpg_ic_online__customer_service"), 4));
        //问题反馈
        items.add(createMenuItem(ResourceUtils.getString("mpg_title_recharge_feedback"),
                ResourceUtils.getDrawableId("mpg_ic_feed_back"), 5));
        //录屏
        items.add(createMenuItem(ResourceUtils.getString("mpg_screen_record"),
                ResourceUtils.getDrawableId("mpg_ic_screen_record"), 6));
        if (view != null) {
            view.showMenuItems(items);
        }

    }

    /**
     * showLoading marks a request made by the user: it turns on the loading view and allows the
     * error toast.
     */
    public void loadRealNameInfo(final boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        dataLoader.load(new ResultCallback<RealNameResult.AuthInfo>() {
            @Override
            public void onSuccess(RealNameResult.AuthInfo result) {
                // Loading is hidden on both paths, even when it was never shown.
                hideLoading();
                authInfo = result;
                // A null result is stored but not shown.
                if (view != null && authInfo != null) {
                    view.showRealNameInfo(UserCenterPresenter.this.authInfo.getRealName(),
                            UserCenterPresenter.this.authInfo.getCardNo());
                }
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
                // Background loads fail silently; a request made by the user shows the server
                // message, or a fallback text when the message is empty.
                if (showLoading) {
                    showToast(TextUtils.isEmpty(message) ? "获取实名信息失败" : message);
                }
            }
        });
    }


    /**
     * One grid cell: action is the code the fragment switches on, and iconRes is the drawable id
     * drawn above title.
     */
    static class MenuItem {
        int action;
        String title;
        int iconRes;
    }

}
