/*
 * Opens the shared web screen on a fixed customer-service page with a fixed title. It swaps in its
 * own layout and records an analytics event each time the screen is created.
 */
package com.meta.android.mpg.account.internal.feature.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.analytics.Analytics;

public class CustomServiceActivity extends MpgWebActivity {

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent starter = new Intent(context, CustomServiceActivity.class);
        starter.putExtra("extra_string_url", "https://customer-service.example/");
        starter.putExtra("extra_string_title", "客服中心");

        // A Context that is not an Activity has no task to place the new screen in, so a new task
        // is requested.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        // The parent's onCreate passes this to setContentView, so this layout must contain the
        // same ibBack, tvTitle and wvWebView ids that the parent's initViews looks up.
        return ResourceUtils.getLayoutId("mpg_account_activity_web_custom_service");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackCustomServiceShown();
    }

}
