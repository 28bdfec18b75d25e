package com.meta.android.mpg.mix.usercenter;

import com.meta.android.mpg.foundation.mvp.IPresenter;

/**
 * 用户中心Contract
 */
public interface UserCenterContract extends IPresenter {
}
