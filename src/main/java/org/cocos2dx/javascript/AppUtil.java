/*
 * Device helpers called from the bridge: read the IMEI of slot 0 through reflection, and switch
 * the window's keep-screen-on flag.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class AppUtil {
    public static String getMachineImei(Context context) {
        String result = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> tm_class = tm.getClass();
        try {
            // getDeclaredMethod looks only at the runtime class of tm. If the method is not
            // declared there, or if invoke throws, the empty catch leaves result as an empty
            // string.
            Method get_imei = tm_class.getDeclaredMethod("getImei", int.class);
            get_imei.setAccessible(true);
            result = (String) get_imei.invoke(tm, 0);
        } catch (Exception e) {
        }
        return result;
    }

    public static void set_keep_screen_on(Activity activity, boolean is_keep_on) {
        Log.i("AppUtil", String.format("---------is_keep_on:%b----------" , is_keep_on));
        Window window = activity.getWindow();
        // GameBridge posts its call to the UI thread with runOnUiThread before invoking this.
        if ( is_keep_on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
