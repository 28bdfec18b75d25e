/*
 * Returns the SDK's version as two compile-time constants, a readable name and an integer code.
 */
package com.meta.android.mpg.mix.util;

/**
 * The bundled SDK's own version.
 */
public final class SdkVersion {

    private static final String VERSION_NAME = "1.0.0";
    private static final int VERSION_CODE = 1000000;

    private SdkVersion() {
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
