/*
 * Stand-in for the ad service's callback types, which are not rebuilt here: the video callback with
 * the seven events that the game's VideoAdCallback handles.
 */
package com.meta.android.mpg.cm.api;

public interface IAdCallback {

    interface IVideoIAdCallback {
        void onAdShow();

        void onAdShowFailed(int errorCode, String errorMsg);

        void onAdReward();

        void onAdClose();

        void onAdClose(Boolean rewarded);

        void onAdClick();

        void onAdClickSkip();
    }
}
