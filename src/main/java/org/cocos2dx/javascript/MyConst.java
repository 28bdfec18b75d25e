/*
 * Enums shared with the script side by ordinal. GameBridge turns incoming ints into these values
 * and sends ordinals back, so reordering or inserting values changes the numbers both sides use.
 */
package org.cocos2dx.javascript;

public class MyConst {

    public enum CallBase {
        InitSdk,   //初始化SDK: [reyun|topon|talking_data]
        KeepScreenOn, // 屏幕保持常亮
        Vibrate,
        GetVersionCode,         // 获取版本号code
        GetVersionName,         // 获取版本名字
        OpenUrl,                // 打开浏览器
        DeleteDir,              // 删除目录
        DeleteFile,             // 删除文件
    };

    public enum CallAd {
        ShowBanner,
        HideBanner,
        ShowVideo,
        ShowInterstitial,
        ShowNative,
        CacheVideo,
        ClickNative,
    }

    /**
     * Result codes sent back to the script side. For example, Success is 2 and Fail is 3 in
     * cc.msg_code_ad calls.
     */
    public enum SdkResultCode {
        Empty,
        Start,
        Success,
        Fail,
        Skip,
        Close,
    }

}
