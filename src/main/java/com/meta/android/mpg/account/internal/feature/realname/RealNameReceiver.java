package com.meta.android.mpg.account.internal.feature.realname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.StringUtils;

/**
 * Listens for a per-package broadcast carrying uid and age. It reports the first one that matches
 * the signed-in account, then unregisters itself.
 */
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
    private boolean registered;

    public RealNameReceiver(OnRealNameListener listener) {
        this.listener = listener;
    }

    /**
     * Only this app's own broadcasts reach the receiver: from API 33 it is not exported, and before
     * that a sender must hold a signature permission of this app. The caller unregisters it when it
     * no longer listens.
     */
    public static RealNameReceiver register(Context context, OnRealNameListener listener) {
        // The action includes the package name, so each app using this code listens on its own
        // action.
        String action = context.getPackageName() + "_META_REAL_NAME_NOTIFY";
        IntentFilter intentFilter = new IntentFilter(action);
        RealNameReceiver realNameReceiver = new RealNameReceiver(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(realNameReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(realNameReceiver, intentFilter, context.getPackageName() + ".permission.REAL_NAME_NOTIFY", null);
        }
        // Set only after registering, so unregister never calls unregisterReceiver on a receiver
        // that was never registered.
        realNameReceiver.registered = true;
        return realNameReceiver;
    }

    /**
     * Does nothing once the receiver is unregistered, as it is after its first verified broadcast.
     */
    public void unregister(Context context) {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("realname receiver====" + intent);
        if (intent == null) {
            return;
        }

        String uid = intent.getStringExtra("uid");
        // A missing age reads as 0, which fails the age > 0 check below.
        int age = intent.getIntExtra("age", 0);
        String currentUid = AccountStore.getInstance().getAccountInfo().uuid;

        // A broadcast with a missing or different uid, or an age of 0 or less, is ignored and the
        // receiver stays registered.
        if (!StringUtils.isEmpty(uid) && uid.equals(currentUid) && age > 0) {
            if (this.listener != null) {
                this.listener.onRealNameVerified(uid, age);
            }

            // Runs after the listener callback and before unregistering. It runs once per
            // registration.
            RealNameRecorder.record(uid, age);
            //记录、只调用一次
            unregister(context);
        }

    }
}
