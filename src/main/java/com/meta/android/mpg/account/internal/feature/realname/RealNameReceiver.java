package com.meta.android.mpg.account.internal.feature.realname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.StringUtils;

public class RealNameReceiver extends BroadcastReceiver {

    public interface OnRealNameListener {

        /**
         * 实名认证返回
         * @param uid 用户uid
         * @param age 用户年龄
         */
        void onRealNameVerified(String uid, int age);
    }

    private OnRealNameListener listener;

    public RealNameReceiver(OnRealNameListener listener) {
        this.listener = listener;
    }

    public static void register(Context context, OnRealNameListener listener) {
        String action = context.getPackageName() + "_META_REAL_NAME_NOTIFY";
        IntentFilter intentFilter = new IntentFilter(action);
        RealNameReceiver realNameReceiver = new RealNameReceiver(listener);
        context.registerReceiver(realNameReceiver, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(new Object[]{"realname receiver====" + intent});
        if (intent == null) {
            return;
        }

        String uid = intent.getStringExtra("uid");
        int age = intent.getIntExtra("age", 0);
        String currentUid = AccountStore.getInstance().getAccountInfo().uuid;

        if (!StringUtils.isEmpty(uid) && uid.equals(currentUid) && age > 0) {
            if (this.listener != null) {
                this.listener.onRealNameVerified(uid, age);
            }

            RealNameRecorder.record(uid, age);
            //记录、只调用一次
            context.unregisterReceiver(this);
        }

    }
}
