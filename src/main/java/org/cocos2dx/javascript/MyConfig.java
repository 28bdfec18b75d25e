/*
 * Static configuration for the ad and analytics SDKs: app ids and keys, placement ids, channel
 * names, and switches that GameBridge may turn on at runtime.
 */
package org.cocos2dx.javascript;

public class MyConfig {
    public static final String topon_app_id = "YOUR_TOPON_APP_ID";
    public static final String topon_app_key = "YOUR_TOPON_APP_KEY";
    public static final String reyun_app_id = "YOUR_REYUN_APP_ID";
    public static final String talking_data_app_id = "YOUR_TALKING_DATA_APP_ID";

    public static final String[] topon_banner_arr = {"ug_01", "ug_02", "ug_03", "ug_04", "ug_05", "taptap", "baidu"};
    public static final int topon_banner_index = 0;
    public static final String topon_video = "YOUR_TOPON_VIDEO_PLACEMENT_ID";
    public static final String topon_interstitial = "YOUR_TOPON_INTERSTITIAL_PLACEMENT_ID";
    public static final String topon_splash = "YOUR_TOPON_SPLASH_PLACEMENT_ID";
    /**
     * The channel is picked from the array by index, so with topon_banner_index 0 it is "ug_01".
     * The array must stay declared above this line, because static fields initialise in order.
     */
    public static final String talking_data_channel = topon_banner_arr[topon_banner_index];
    /**
     * These three switches are not final, because _call_base sets them true when handling InitSdk.
     */
    public static boolean switch_topon = true;
    public static boolean switch_reyun = false;
    public static boolean switch_talking_data = true;
    public static final String reyun_channel = topon_banner_arr[topon_banner_index];


    /**
     * The key that MyActivity.init_sdk passes to SdkManager.init is the same value as
     * topon_app_key.
     */
    public static final String twothreethree_app_key = topon_app_key;
    /**
     * Placement numbers that call_ad passes to MyActivity.load_video, for videos and for
     * interstitials respectively.
     */
    public static int twothreethree_video = 999000000;
    public static int twothreethree_interstitial = 999000001;
}
