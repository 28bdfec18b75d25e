/*
 * Stand-in for outside code whose work can't be known from its one caller (MyActivity.onCreate):
 * it does nothing.
 */
package com.unity.eq;

import android.app.Activity;

public class i {
    public static void r(Activity activity) {
    }
}
