package com.meta.android.mpg.mix.utils;

import android.content.pm.PackageManager;

import com.meta.android.mpg.mix.util.AppContextHolder;

public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * The installed version code of the package, or 0 when it is not installed.
     */
    public static int getVersionCode(String packageName) {
        try {
            // 0 also stands for "not installed", so a package whose version code is 0 looks the
            // same as a missing one.
            return AppContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
