/*
 * Builds a new map of string request parameters: the app key, game and self package names, version
 * codes, an encoded device id and, when known, the game id. Each call reads current values from
 * the SdkManager, RealNameChecker and AgeLimitChecker singletons, so the map reflects their state
 * at call time.
 */
package com.meta.android.mpg.mix.params;

import com.meta.android.mpg.mix.core.AgeLimitChecker;
import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.model.GameInfo;
import com.meta.android.mpg.mix.util.DeviceIdHelper;
import com.meta.android.mpg.mix.utils.PackageUtils;
import com.meta.android.mpg.mix.util.SdkVersion;
import com.meta.android.mpg.mix.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    public static Map<String, String> build() {
        String packageName;
        Map<String, String> params = new HashMap<>();
        params.put("appKey", SdkManager.getInstance().getAppKey());
        String gamePackageName = SdkManager.getInstance().getGamePackage();
        String selfPackageName = RealNameChecker.getInstance().getSelfPackageName();
        params.put("gamePackageName", gamePackageName);
        // Falls back to a fixed package name when RealNameChecker reports none, even though
        // selfPackageName has already been read.
        if (RealNameChecker.getInstance().hasSelfPackageName()) {
            packageName = selfPackageName;
        } else {
            packageName = "com.meta.box";
        }
        params.put("selfPackageName", packageName);
        params.put("appVersionCode", String.valueOf(AgeLimitChecker.getInstance().getAppVersionCode()));
        // Version codes go through String.valueOf, so numbers are stored as decimal text.
        params.put("gameVersionCode", String.valueOf(PackageUtils.getVersionCode(gamePackageName)));
        params.put("sdkVersion", String.valueOf(SdkVersion.getVersionCode()));
        // The raw device id is not placed in the map; it passes through StringUtils.encodeId
        // first.
        params.put("onlyId", StringUtils.encodeId(DeviceIdHelper.getDeviceId(SdkManager.getInstance().getContext())));
        GameInfo gameInfo = SdkManager.getInstance().getGameInfo();
        // When there is no game info or its id is empty, gameId is left out of the map rather than
        // set to an empty value.
        if (gameInfo != null && !StringUtils.isEmpty(gameInfo.gameId)) {
            params.put("gameId", gameInfo.gameId);
        }
        return params;
    }
}
