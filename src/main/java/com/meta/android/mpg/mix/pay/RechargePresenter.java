package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.account.internal.feature.realname.RealNameRecorder;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.callback.CallBack;
import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.paychannel.PayChannels;

/**
 * Hands an order to the chosen payment channel (1 WeChat, 2 Alipay) and reports the outcome to the
 * payment sheet.
 */
public class RechargePresenter extends BasePresenter<PayView> {
    /**
     * Reported when the channel answers that the order was not paid.
     */
    private static final int CODE_PAY_FAIL = 12;

    /**
     * True from handing an order to the channel until the channel answers.
     */
    private boolean pendingOrder;

    public RechargePresenter(RechargeView view) {
        super(view);
    }

    public boolean hasPendingOrder() {
        return pendingOrder;
    }

    /**
     * While the real-name switch is on, a user with no recorded verification is sent to real-name
     * first and nothing is paid. A payment answered after the sheet was closed still reaches
     * callBack when it was paid.
     */
    public void pay(int type, String productName, String orderId, int channelId, int amountFen, final CallBack callBack) {
        // A call made while an order is pending, or with no view, is dropped without any report.
        if (view == null || pendingOrder) {
            return;
        }
        String uid = AccountStore.getInstance().getAccountInfo().uuid;
        // An age of 0 or less counts as having no recorded real-name verification.
        if (RealNameChecker.getInstance().isRequired() && RealNameRecorder.getAge(uid) <= 0) {
            view.onNeedRealName(ResourceUtils.getString("mpg_pay_real_name_warn"));
            return;
        }
        view.onPayStart();
        pendingOrder = true;
        PayChannels.pay(type, productName, orderId, channelId, amountFen, new PayChannels.Callback() {
            @Override
            public void onResult(boolean paid, String msg) {
                // Cleared before the view is told, so pay may be called again from inside these
                // callbacks.
                pendingOrder = false;
                if (view == null) {
                    // Once the sheet is gone, only a paid result reaches callBack, as 0 and
                    // "success". An unpaid result is dropped. While the sheet is shown, callBack
                    // is not called.
                    if (paid && callBack != null) {
                        callBack.onResult(0, "success");
                    }
                    return;
                }
                view.onPayEnd();
                if (paid) {
                    view.onPaySuccess();
                } else {
                    view.onPayResult(CODE_PAY_FAIL, "pay fail," + msg);
                }
            }
        });
    }
}
