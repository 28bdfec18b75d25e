package com.xiaomi.onetrack.util;

import android.content.Context;

import java.lang.reflect.Method;

public class n {

    private static final String a = "IdProvider";

    /**
     * Reads the id from the system's IdProviderImpl, found on Xiaomi devices.
     *
     * @return the id, or "" when the system has none
     */
    public static String b(Context context) {
        try {
            // Looked up by name, so this code runs where the class is absent. There, forName
            // throws and "" is returned.
            Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            Object provider = clazz.newInstance();
            Method method = clazz.getMethod("getOAID", Context.class);
            Object id = method.invoke(provider, context);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            p.b(a, "getOAID error:" + e.toString());
            return "";
        }
    }
}
