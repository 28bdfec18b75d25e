package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.foundation.mvp.IView;

/**
 * What RechargePresenter reports to the payment sheet.
 */
public interface PayView extends IView {
    void onPayStart();

    void onPayEnd();

    void onPaySuccess();

    /**
     * RechargePresenter passes 12 here when the channel reports the order unpaid.
     */
    void onPayResult(int statusCode, String message);

    void onNeedRealName(String errorMessage);
}
