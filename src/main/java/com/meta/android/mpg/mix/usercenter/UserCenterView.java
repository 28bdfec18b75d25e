/*
 * Callbacks the presenter uses to push account info, real-name details and the built menu list
 * into the screen.
 */
package com.meta.android.mpg.mix.usercenter;

import com.meta.android.mpg.foundation.mvp.IView;
import com.meta.android.mpg.mix.model.AccountInfo;

import java.util.List;

public interface UserCenterView extends IView {
    void showAccountInfo(AccountInfo accountInfo);

    void showRealNameInfo(String name, String cardNo);

    void showMenuItems(List<UserCenterPresenter.MenuItem> items);
}
