/*
 * Turns rewarded video SDK events into cc.msg_code_ad reports through GameBridge, always under
 * ShowVideo. The activity's is_video_complete flag, which load_video resets, is set once a reward
 * is reported. After that the show, fail and close events stay silent, so a rewarded view ends
 * with Success rather than Close.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.meta.android.mpg.cm.api.IAdCallback;

class VideoAdCallback implements IAdCallback.IVideoIAdCallback {
    final MyActivity activity;

    VideoAdCallback(MyActivity activity, MyActivity myActivity) {
        this.activity = myActivity;
    }

    @Override
    public void onAdShow() {
        if (activity.is_video_complete) return;
        GameBridge.msg_code_ad(MyConst.CallAd.ShowVideo, MyConst.SdkResultCode.Empty);
        Log.i(MyActivity.LOG_TAG, "----------------onRewardedVideoAdShown------------");
    }

    @Override
    public void onAdShowFailed(int errorCode, String errorMsg) {
        if (activity.is_video_complete) return;
        GameBridge.msg_code_ad(MyConst.CallAd.ShowVideo, MyConst.SdkResultCode.Fail);
        Log.i(MyActivity.LOG_TAG, "----------------onRewardedVideoAdError------------" + errorMsg);
    }

    @Override
    public void onAdReward() {
        // Example: the show event sends code 0 (Empty), the reward sends 2 (Success) and sets the
        // flag, and the close that follows is dropped.
        if (activity.is_video_complete) return;
        GameBridge.msg_code_ad(MyConst.CallAd.ShowVideo, MyConst.SdkResultCode.Success);
        activity.is_video_complete = true;
        Log.i(MyActivity.LOG_TAG, "----------------onReward------------");
    }


    @Override
    public void onAdClose() {
        if (activity.is_video_complete) return;
        GameBridge.msg_code_ad(MyConst.CallAd.ShowVideo, MyConst.SdkResultCode.Close);
        Log.i(MyActivity.LOG_TAG, "----------------onRewardedVideoAdClosed------------");
    }

    @Override
    public void onAdClose(Boolean rewarded) {

    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onAdClickSkip() {
        GameBridge.msg_code_ad(MyConst.CallAd.ShowVideo, MyConst.SdkResultCode.Skip);
        Log.i(MyActivity.LOG_TAG, "----------------onRewardedVideoAdSkip------------");
    }
}
