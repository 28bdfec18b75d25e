/*
 * Launches the game activity with a known device id and an installed host package, initializes the
 * SDK, and checks the common parameters on outgoing requests through the bodies the server
 * recorded. The config request goes out before the game info exists, so it has no gameId, while
 * later requests carry it. A second launch without the extra shows the fallback host values.
 */
package com.meta.android.mpg.mix.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.meta.android.mpg.SdkTestBase;
import com.meta.android.mpg.mix.account.AccountService;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.util.SdkVersion;
import com.meta.android.mpg.mix.util.StringUtils;

import org.cocos2dx.javascript.MyActivity;
import org.cocos2dx.javascript.MyConfig;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest extends SdkTestBase {

    @Test
    public void everyRequestCarriesTheGameTheHostAndTheConfigsGameId() throws Exception {
        // A fixed ANDROID_ID, so the expected onlyId can be computed with the same encoding.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        PackageInfo host = new PackageInfo();
        host.packageName = "com.example.host";
        host.versionCode = 321;
        shadowOf(app.getPackageManager()).installPackage(host);
        // The host package name is passed as this launch extra; the expected version code 321
        // comes from the package installed above.
        Intent launch = new Intent(app, MyActivity.class).putExtra("selfPackageName", "com.example.host");
        Robolectric.buildActivity(MyActivity.class, launch).setup().get().init_sdk();
        // Initialization finishes asynchronously, so the test waits for the game info before
        // reading the config request.
        await(() -> SdkManager.getInstance().getGameInfo() != null);
        assertFalse(server.lastBody("combine/config/v1/sdk/config").has("gameId"));

        call(AccountService.getInstance()::generateAccount);
        JSONObject sent = server.lastBody("combine/auth/v1/account/generate");
        assertEquals(MyConfig.twothreethree_app_key, sent.getString("appKey"));
        assertEquals(app.getPackageName(), sent.getString("gamePackageName"));
        assertEquals("com.example.host", sent.getString("selfPackageName"));
        // Version codes are sent as strings, e.g. the host's 321 as "321".
        assertEquals("321", sent.getString("appVersionCode"));
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                sent.getString("gameVersionCode"));
        assertEquals(String.valueOf(SdkVersion.getVersionCode()), sent.getString("sdkVersion"));
        assertEquals(StringUtils.encodeId("a1b2c3"), sent.getString("onlyId"));
        assertEquals(SdkManager.getInstance().getGameInfo().gameId, sent.getString("gameId"));

        // A launch without the selfPackageName extra: the host name falls back to a fixed default
        // and the version code to "0".
        Robolectric.buildActivity(MyActivity.class).setup().get().init_sdk();
        assertEquals("com.meta.box", CommonParams.build().get("selfPackageName"));
        assertEquals("0", CommonParams.build().get("appVersionCode"));
    }
}
