/*
 * Bridges script calls to native SDK and ad work, and reports results back. Script code calls
 * call_base or call_ad with an enum ordinal and a parameter string. These map the ordinal to a
 * MyConst value and post the work to the activity's UI thread. Results travel back through
 * msg_code_base and msg_code_ad, which build a cc.msg_code_* call from ordinals and evaluate it on
 * the GL thread. Both directions depend on MyActivity.instance, and on the ordinals matching the
 * numbering the script side uses.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBridge {
    public static void msg_code_base(MyConst.CallBase name, MyConst.SdkResultCode code) {
        Log.i("GameBridge" , String.format("---------msg_code_base:%d,%s----------" , name.ordinal(), code.ordinal()));
        // Locale.US keeps the digits ASCII. For example, (InitSdk, Success) becomes
        // "cc.msg_code_base(0,2);".
        final String js = String.format(Locale.US , "cc.msg_code_base(%d,%d);" , name.ordinal(), code.ordinal());
        // The JS engine is driven from the GL thread, so evaluation is posted there instead of
        // running on the caller's thread.
        MyActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public static void msg_code_ad(MyConst.CallAd name, MyConst.SdkResultCode code) {
        Log.i("GameBridge" , String.format("---------msg_code_ad:%d,%s----------" , name.ordinal(), code.ordinal()));
        // For example, (ShowVideo, Fail) gives "cc.msg_code_ad(2,3);".
        final String js = String.format(Locale.US , "cc.msg_code_ad(%d,%d);" , name.ordinal(), code.ordinal());
        // Without an activity there is no GL queue to post to, so the string is evaluated directly
        // on the calling thread.
        if (MyActivity.instance == null) {
            Cocos2dxJavascriptJavaBridge.evalString(js);
            return;
        }
        MyActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public static void msg_code_ad(MyConst.CallAd name, MyConst.SdkResultCode code, String params) {
        Log.i("GameBridge" , String.format("---------msg_code_ad:%d,%s,%s----------" , name.ordinal(), code.ordinal(), params));
        // escape for a JS string literal
        String escaped = params.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
        // Escaping keeps params inside the double quotes: a"b becomes a\"b, and a newline becomes
        // the two characters \n.
        final String js = String.format(Locale.US , "cc.msg_code_ad(%d,%d,\"%s\");" , name.ordinal(), code.ordinal(), escaped);
        MyActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    /**
     * Only logs name and params and returns an empty string. call_analysis_level does the same for
     * a level number.
     */
    public static String call_analysis_base(String name, String params) {
        Log.i("GameBridge" , String.format("---------call_analysis_base:%s,%s----------" , name, params));


        return "";
    }

    public static String call_analysis_level(int level, String params) {
        Log.i("GameBridge" , String.format("---------call_analysis_level:%d,%s----------" , level, params));
        return "";
    }

    /**
     * Reached on the UI thread through call_base. A malformed params_str, or a missing or
     * non-boolean keep_screen_on key, throws JSONException. The exception is printed and the call
     * has no further effect.
     */
    public static void _call_base(MyConst.CallBase name, String params_str) {
        JSONObject params_json = null;
        JSONArray params_arr = null;
        try {
            switch (name) {
                case KeepScreenOn: {
                    params_json = new JSONObject(params_str);
                    AppUtil.set_keep_screen_on(MyActivity.instance, params_json.getBoolean("keep_screen_on"));
                }
                break;
                case InitSdk: {
                    // params_str is a JSON array of SDK names. For example,
                    // ["reyun","talking_data"] turns on switch_reyun and switch_talking_data.
                    // Unknown names are skipped, and this loop only ever sets switches, never
                    // clears them.
                    params_arr = new JSONArray(params_str);
                    for (int i = 0; i < params_arr.length(); i++) {
                        if (params_arr.get(i).equals("reyun") && !MyConfig.switch_reyun) {
                            MyConfig.switch_reyun = true;
                        } else if (params_arr.get(i).equals("topon") && !MyConfig.switch_topon) {
                            MyConfig.switch_topon = true;
                        } else if (params_arr.get(i).equals("talking_data") && !MyConfig.switch_talking_data) {
                            MyConfig.switch_talking_data = true;
                        }
                    }
                    // init_sdk runs after the loop whatever names were given, including for an
                    // empty array.
                    MyActivity.instance.init_sdk();
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String call_base(int name_int, String params) {
        Log.i("GameBridge" , String.format("---------call_base:%d,%s----------" , name_int, params));
        if (MyActivity.instance == null) {
            Log.e("GameBridge" , String.format("---------MyActivity is null----------"));
            return "";
        }
        // The ordinal indexes CallBase directly: 0 is InitSdk, 1 is KeepScreenOn, and a value
        // outside 0..7 throws ArrayIndexOutOfBoundsException.
        MyConst.CallBase name = MyConst.CallBase.values()[name_int];
        // Only InitSdk and KeepScreenOn do any work. Every other value matches no case and the
        // method just returns an empty string.
        switch (name) {
            case KeepScreenOn:
            case InitSdk: {
                MyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _call_base(name, params);
                    }
                });
            }
            break;
        }

        return "";
    }

    public static String call_ad(int name_int, String params_str) {
        Log.i("GameBridge" , String.format("---------call_ad:%d,%s----------" , name_int, params_str));
        // activity is read once for the null checks, but the posted Runnables read
        // MyActivity.instance again at the moment they run.
        MyActivity activity = MyActivity.instance;
        // Ordinal 2 is ShowVideo and 3 is ShowInterstitial. Other CallAd values match no case and
        // return an empty string, and values outside 0..6 throw.
        MyConst.CallAd name = MyConst.CallAd.values()[name_int];
        switch (name) {
            case ShowVideo:
                if (activity == null) {
                    msg_code_ad(MyConst.CallAd.ShowVideo, MyConst.SdkResultCode.Fail);
                    break;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyActivity.instance.load_video(MyConfig.twothreethree_video);
                    }
                });
                break;
            case ShowInterstitial:
                // Its results come back as ShowVideo, so a missing activity fails it as ShowVideo.
                if (activity == null) {
                    msg_code_ad(MyConst.CallAd.ShowVideo, MyConst.SdkResultCode.Fail);
                    break;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyActivity.instance.load_video(MyConfig.twothreethree_interstitial);
                    }
                });
                break;

        }
        return "";
    }

}
