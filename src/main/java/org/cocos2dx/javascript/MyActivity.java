/*
 * Keeps the running activity in a static field so bridge code can reach it. It starts the ad SDK
 * on request and shows rewarded videos whose events go to a new VideoAdCallback.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.meta.android.mpg.cm.api.VideoAds;
import com.meta.android.mpg.mix.core.SdkManager;
import com.unity.eq.i;

public class MyActivity extends AppActivity {
    public static String LOG_TAG = "MyActivity";
    public static MyActivity instance;
    boolean is_video_complete = false;

    private boolean is_video_loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        i.r(this);
        super.onCreate(savedInstanceState);
        // instance is set after super.onCreate and cleared in onDestroy, so bridge calls arriving
        // outside that span see null.
        MyActivity.instance = this;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyActivity.instance = null;
    }


    public void init_sdk() {
        SdkManager.getInstance().init(this, MyConfig.twothreethree_app_key);
    }

    public void load_video(int placement_int) {
        // Reset so the new callback reports this show. VideoAdCallback sets the flag after a
        // reward and then mutes later events.
        is_video_complete = false;
        VideoAds.showRewardedVideo(placement_int, new VideoAdCallback(this, this));
    }
}
