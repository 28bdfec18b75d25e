/*
 * Stand-in for the ad service, which is not rebuilt here: showing a rewarded video shows nothing and
 * logs the placement it is asked for, and reports show, reward and close, in that order, on the main
 * looper.
 */
package com.meta.android.mpg.cm.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VideoAds {

    public static void showRewardedVideo(int placement, final IAdCallback.IVideoIAdCallback callback) {
        Log.i("VideoAds", "rewarded video for placement " + placement);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(callback::onAdShow);
        handler.post(callback::onAdReward);
        handler.post(callback::onAdClose);
    }
}
