package com.meta.android.mpg.mix.usercenter;

import com.meta.android.mpg.foundation.mvp.Presenter;

/**
 * 用户中心Contract
 */
public interface UserCenterContract extends Presenter {
}
