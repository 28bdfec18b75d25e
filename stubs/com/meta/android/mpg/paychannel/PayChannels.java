/*
 * Stand-in for the payment channels (WeChat Pay, Alipay), which are billing and are not rebuilt
 * here: a payment handed to it is logged and answered "unpaid" on the main looper. Only a test's own
 * call to setPaidForTest(true) makes it answer "paid".
 */
package com.meta.android.mpg.paychannel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PayChannels {

    /** The channel's answer for one payment. */
    public interface Callback {
        void onResult(boolean paid, String msg);
    }

    private static volatile boolean paidForTest;

    /** For tests only: makes the following payments answer "paid" (true) or "unpaid" (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** payType 1 is WeChat, 2 is Alipay. */
    public static void pay(int payType, String productName, String orderId, int channelId, int amountFen,
                           final Callback callback) {
        Log.i("PayChannels", "pay type " + payType + " order " + orderId + " channel " + channelId
                + " amount " + amountFen + " product " + productName);
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paid, paid ? "paid" : "unpaid");
            }
        });
    }
}
