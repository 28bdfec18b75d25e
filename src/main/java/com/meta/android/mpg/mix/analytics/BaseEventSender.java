/*
 * Base type for event senders. It supplies the fields shared by every event and leaves delivery to
 * subclasses.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.util.SdkVersion;
import com.meta.android.mpg.mix.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEventSender {

    /**
     * Builds a new map on every call with five keys: the app key, the SDK version name, the SDK
     * version code, the game package and the Boolean "internal" flag from RealNameChecker. The
     * string values pass through StringUtils.nullToEmpty.
     */
    protected Map<String, Object> getCommonInfo() {
        Map<String, Object> commonInfo = new HashMap<>();
        commonInfo.put("app_key", StringUtils.nullToEmpty(SdkManager.getInstance().getAppKey()));
        commonInfo.put("sdk_version_name", StringUtils.nullToEmpty(SdkVersion.getVersionName()));
        commonInfo.put("sdk_version_code", StringUtils.nullToEmpty(String.valueOf(SdkVersion.getVersionCode())));
        commonInfo.put("game_package", StringUtils.nullToEmpty(SdkManager.getInstance().getGamePackage()));
        commonInfo.put("internal", RealNameChecker.getInstance().isRequired());
        return commonInfo;
    }

    /**
     * Subclasses merge getCommonInfo with the caller's params and deliver the event under
     * eventName.
     */
    public abstract void send(String eventName, Map<String, Object> params);
}
