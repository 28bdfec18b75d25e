package com.meta.android.mpg.mix.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meta.android.mpg.account.internal.feature.realname.RealNameRecorder;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.util.SdkVersion;

/**
 * The age check of the current user, and the versions the checks report: the host app's and the
 * SDK's.
 */
public class AgeLimitChecker {

    private static final int ADULT_AGE = 18;

    private static final AgeLimitChecker INSTANCE = new AgeLimitChecker();

    private AgeLimitChecker() {
    }

    public static AgeLimitChecker getInstance() {
        return INSTANCE;
    }

    /**
     * The current user's recorded age is 18 or more; false with no user or no recorded age.
     */
    public boolean isPassed() {
        String uid = AccountStore.getInstance().getAccountInfo().uuid;
        return uid != null && RealNameRecorder.getAge(uid) >= ADULT_AGE;
    }

    /**
     * The launching host app's version code, 0 when there is none.
     */
    public int getAppVersionCode() {
        PackageInfo info = getHostPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The launching host app's version name, "" when there is none.
     */
    public String getAppVersionName() {
        PackageInfo info = getHostPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public Context getContext() {
        return SdkManager.getInstance().getContext();
    }

    public int getSdkVersion() {
        return SdkVersion.getVersionCode();
    }

    private PackageInfo getHostPackageInfo() {
        Context context = getContext();
        String hostPackage = RealNameChecker.getInstance().getSelfPackageName();
        if (context == null || hostPackage == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(hostPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
