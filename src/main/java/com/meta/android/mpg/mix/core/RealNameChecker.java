package com.meta.android.mpg.mix.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.meta.android.mpg.mix.model.ConfigInfo;

/**
 * Real-name rules for this run: whether the server requires verification, and whether the game was
 * launched by a host app (the sandbox), which names itself in the launch intent.
 */
public class RealNameChecker {

    /**
     * The launch intent extra holding the host app's package name.
     */
    public static final String EXTRA_SELF_PACKAGE_NAME = "selfPackageName";

    private static final RealNameChecker INSTANCE = new RealNameChecker();

    private String selfPackageName;

    private RealNameChecker() {
    }

    public static RealNameChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the host app from the intent that launched the given activity.
     */
    void init(Activity activity) {
        Intent intent = activity.getIntent();
        selfPackageName = intent == null ? null : intent.getStringExtra(EXTRA_SELF_PACKAGE_NAME);
    }

    /**
     * The server config's real-name switch; false while no config has been fetched.
     */
    public boolean isRequired() {
        ConfigInfo config = SdkManager.getInstance().getConfig();
        return config != null && config.realNameRequired;
    }

    /**
     * Verification is required and the current user has not passed the age check.
     */
    public boolean isRestricted() {
        return isRequired() && !AgeLimitChecker.getInstance().isPassed();
    }

    /**
     * The package of the host app that launched the game, or null when none did.
     */
    public String getSelfPackageName() {
        return selfPackageName;
    }

    public boolean hasSelfPackageName() {
        return !TextUtils.isEmpty(selfPackageName);
    }

    /**
     * Running inside a host app.
     */
    public boolean isSandbox() {
        return hasSelfPackageName();
    }
}
