/*
 * Holds the SDK state set up once by init() from the game's first activity: the app key, the
 * application context and the server config. init() also starts the activity stack, the real-name
 * launch check and the event cache, then posts the common params to the config endpoint. A 200
 * reply is parsed into a new ConfigInfo that replaces the current one in a single write. Any other
 * outcome only logs, so readers keep the empty default config.
 */
package com.meta.android.mpg.mix.core;

import android.app.Activity;
import android.content.Context;

import com.meta.android.mpg.mix.analytics.EventCacheManager;
import com.meta.android.mpg.mix.config.UrlConfig;
import com.meta.android.mpg.mix.http.BodyProvider;
import com.meta.android.mpg.mix.http.HttpHelper;
import com.meta.android.mpg.mix.http.NetCallback;
import com.meta.android.mpg.mix.http.NetResponse;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.model.ConfigInfo;
import com.meta.android.mpg.mix.model.GameInfo;
import com.meta.android.mpg.mix.model.MenuItem;
import com.meta.android.mpg.mix.params.CommonParams;
import com.meta.android.mpg.mix.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's state: the game's app key, the application context and the config fetched from the
 * server at init.
 */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    /**
     * Joined onto the base URL from resources by UrlConfig.buildUrl when the request is made.
     */
    private static final String CONFIG_PATH = "combine/config/v1/sdk/config";

    private Context context;
    private String appKey;
    /**
     * Volatile because the network callback replaces it while other threads read it; readers see
     * either the whole old object or the whole new one, never a half-built one.
     */
    private volatile ConfigInfo config = new ConfigInfo();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called once by the game with its first activity. The config arrives later; until then, and
     * for good if the request fails, getConfig() is an empty config (no real-name switch, no menu
     * entries).
     */
    public void init(Activity activity, String appKey) {
        // Both fields are set before fetchConfig(), which passes the context to HttpHelper and
        // depends on it.
        this.appKey = appKey;
        // The application context is kept instead of the activity, so this singleton does not hold
        // the activity.
        this.context = activity.getApplicationContext();
        ActivityStack.getInstance().init(activity);
        RealNameChecker.getInstance().init(activity);
        EventCacheManager.getInstance().register();
        fetchConfig();
    }

    private void fetchConfig() {
        HttpHelper.with(context).request(UrlConfig.buildUrl(CONFIG_PATH), "POST", null,
                new BodyProvider() {
                    @Override
                    public String provideBody() {
                        // The body is built when HttpHelper asks for it, from CommonParams at that
                        // moment.
                        return new JSONObject(CommonParams.build()).toString();
                    }
                }, new NetCallback() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        try {
                            JSONObject reply = new JSONObject(response.getBody());
                            // The HTTP call can succeed while the server refuses; only code 200
                            // replaces the config.
                            if (reply.optInt("code") == 200) {
                                // Throws if "data" is missing; the catch below then logs the error
                                // and leaves the old config in place.
                                config = parseConfig(reply.getJSONObject("data"));
                                Logger.d("config loaded");
                            } else {
                                // A refusal is logged with the server's message, and getConfig()
                                // keeps returning the previous config.
                                Logger.e("config refused", reply.optString("message"));
                            }
                        } catch (Exception e) {
                            Logger.error(e, "parse config failed");
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Logger.error(e, "fetch config failed");
                    }
                });
    }

    /**
     * data: {"realNameRequired": bool, "gameInfo": {"gameId": ...},
     * "menuItems": [{"type": ..., "title": ..., "url": ...}]}.
     */
    private static ConfigInfo parseConfig(JSONObject data) {
        ConfigInfo info = new ConfigInfo();
        // A missing or non-boolean key yields false, so verification is not required.
        info.realNameRequired = data.optBoolean("realNameRequired");
        JSONObject game = data.optJSONObject("gameInfo");
        if (game != null) {
            info.gameInfo = new GameInfo();
            // Null when the key is missing; with no gameInfo object at all, info.gameInfo stays
            // unset.
            info.gameInfo.gameId = game.optString("gameId", null);
        }
        JSONArray items = data.optJSONArray("menuItems");
        if (items != null) {
            List<MenuItem> menuItems = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Entries that are not objects are skipped, e.g. [1, {"type": "a"}] yields one
                // MenuItem.
                if (item == null) {
                    continue;
                }
                MenuItem menuItem = new MenuItem();
                menuItem.type = item.optString("type", null);
                menuItem.title = item.optString("title", null);
                menuItem.url = item.optString("url", null);
                menuItems.add(menuItem);
            }
            // Set only when the array is present; otherwise menuItems keeps whatever ConfigInfo
            // starts with.
            info.menuItems = menuItems;
        }
        return info;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The game's own package name.
     */
    public String getGamePackage() {
        // Null before init(), since the context is set there.
        return context == null ? null : context.getPackageName();
    }

    /**
     * From the config, so null until it is fetched.
     */
    public GameInfo getGameInfo() {
        // Read once into a local, so a config swapped in between the check and the field access
        // cannot mix two objects.
        ConfigInfo info = config;
        return info == null ? null : info.gameInfo;
    }

    public ConfigInfo getConfig() {
        return config;
    }
}
