/*
 * Stand-in for the cocos2d-x engine's script bridge, which is not rebuilt here: there is no script
 * engine, so evalString logs every script it is handed under the tag "Cocos2dxJavascriptJavaBridge",
 * where a run can read what reached the script side.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /**
     * The engine's native evalString runs the script and returns an int; this one returns nothing.
     */
    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
