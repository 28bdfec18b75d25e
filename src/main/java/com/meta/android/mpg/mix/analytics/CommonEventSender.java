/*
 * Sends one analytics event right away to the tracking URL, wrapping the caller's kind and fields
 * with a fresh set of shared app, device, location and network fields. send builds the map in this
 * order: the kind, then the fields from putCommonInfo, then the caller's content. It posts {"log":
 * event} as JSON with the tracking headers through HttpHelper. Success only logs; failure hands
 * the same event map to EventCacheManager so a later flush can resend it. The string helpers turn
 * null values into empty strings, so those keys are sent as "" rather than null.
 */
package com.meta.android.mpg.mix.analytics;

import android.content.Context;
import android.os.Build;

import com.meta.android.mpg.mix.core.AgeLimitChecker;
import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.mix.config.UrlConfig;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.http.BodyProvider;
import com.meta.android.mpg.mix.http.HttpHelper;
import com.meta.android.mpg.mix.http.NetCallback;
import com.meta.android.mpg.mix.http.NetResponse;
import com.meta.android.mpg.mix.util.DeviceIdHelper;
import com.meta.android.mpg.mix.util.LocationHelper;
import com.meta.android.mpg.mix.utils.NetworkUtils;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.SdkVersion;
import com.meta.android.mpg.mix.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 对外通用埋点
 */
public class CommonEventSender extends BaseEventSender {

    /**
     * Adds the SDK identity fields: the app key, the SDK version name and code, the host package,
     * and the self package name read from RealNameChecker.
     */
    private void putAppInfo(Map<String, Object> commonMap) {
        // 开发者申请的 appKey
        commonMap.put("app_key",
                StringUtils.nullToEmpty((SdkManager.getInstance().getAppKey())));
        // sdk版本名称
        commonMap.put("sdk_version_name",
                StringUtils.nullToEmpty(SdkVersion.getVersionName()));
        // sdk版本号
        commonMap.put("sdk_version_code",
                StringUtils.nullToEmpty(String.valueOf(SdkVersion.getVersionCode())));
        // 宿主应用包名
        commonMap.put("game_package",
                StringUtils.nullToEmpty((SdkManager.getInstance().getGamePackage())));
        commonMap.put("selfpackagename", StringUtils
                .nullToEmpty(RealNameChecker.getInstance().getSelfPackageName()));
    }

    /**
     * Adds the network state, carrier code and name, and local IP address from NetworkUtils, each
     * sent as an empty string when null.
     */
    private void putNetworkInfo(Map<String, Object> commonMap) {
        commonMap.put("network_state",
                StringUtils.nullToEmpty(NetworkUtils.getNetworkState()));
        commonMap.put("tel_operator",
                StringUtils.nullToEmpty(NetworkUtils.getOperator()));
        commonMap.put("tel_operator_name",
                StringUtils.nullToEmpty(NetworkUtils.getOperatorName()));
        commonMap.put("local_ip_address",
                StringUtils.nullToEmpty(NetworkUtils.getLocalIpAddress(true)));
    }

    /**
     * Adds device identifiers from the SDK context and hardware fields from android.os.Build, plus
     * the app version read from AgeLimitChecker.
     */
    private void putDeviceInfo(Map<String, Object> commonMap) {
        Context context = SdkManager.getInstance().getContext();
        // 设备唯一ID
        commonMap.put("onlyId",
                StringUtils.nullToEmpty(DeviceIdHelper.getDeviceId(context)));
        // onlyId and android_id both take getDeviceId, so they always hold the same value.
        commonMap.put("imei",
                StringUtils.nullToEmpty(DeviceIdHelper.getImei(context)));
        commonMap.put("android_id",
                StringUtils.nullToEmpty(DeviceIdHelper.getDeviceId(context)));
        // oaid is always sent as an empty string, whatever the device.
        commonMap.put("oaid", "");
        commonMap.put("device_brand",
                StringUtils.nullToEmpty(Build.BRAND));
        commonMap.put("device_product",
                StringUtils.nullToEmpty(Build.PRODUCT));
        commonMap.put("device_model",
                StringUtils.nullToEmpty(Build.MODEL));
        // The version code is put as returned, without the null-to-empty step used for the string
        // fields.
        commonMap.put("appversioncode",
                AgeLimitChecker.getInstance().getAppVersionCode());
        commonMap.put("appversionname",
                StringUtils.nullToEmpty(AgeLimitChecker.getInstance().getAppVersionName()));
        commonMap.put("device_sys", "android");
    }

    /**
     * Reads longitude and latitude separately, so one can be present while the other is sent as an
     * empty string.
     */
    private void putLocationInfo(Map<String, Object> commonMap) {
        Context context = SdkManager.getInstance().getContext();
        // 用户所在地经纬度
        String longitude = LocationHelper.getLongitude(context);
        String latitude = LocationHelper.getLatitude(context);
        commonMap.put("local_lon", longitude == null ? "" : longitude);
        commonMap.put("local_lat", latitude == null ? "" : latitude);
    }

    /**
     * Runs once on each send, so the timestamp and kind_event_id are taken when the event is
     * built, and each event gets its own id.
     */
    private void putCommonInfo(Map<String, Object> commonMap) {
        // 本地时间戳
        commonMap.put("local_timestamp", System.currentTimeMillis());

        // 为了确认收集的日志唯一性而创建的ID
        commonMap.put("kind_event_id", UUID.randomUUID().toString());
        // app信息
        putAppInfo(commonMap);
        // 设备信息
        putDeviceInfo(commonMap);
        // 所在地址信息
        putLocationInfo(commonMap);
        // 网络信息
        putNetworkInfo(commonMap);
    }

    /**
     * Content is merged last with putAll, so a content key that matches a shared key, such as
     * "kind" or "local_timestamp", replaces the shared value. content must not be null, or putAll
     * throws. Example: kind "login" and content {"uid":"7"} give
     * {"log":{"kind":"login","local_timestamp":…,"kind_event_id":…, …,"uid":"7"}}.
     */
    @Override
    public void send(final String kind,
            final Map<String, Object> content) {
        final Map<String, Object> eventMap = new LinkedHashMap<>();
        eventMap.put("kind", kind);
        putCommonInfo(eventMap);
        eventMap.putAll(content);

        final Map<String, Object> body = new HashMap<>(1);
        body.put("log", eventMap);

        HttpHelper.with(SdkManager.getInstance().getContext())
                .request(UrlConfig.getInstance().getTrackUrl(), "POST",
                        TrackingHeaders.getHeaders(), new BodyProvider() {
                            @Override
                            public String provideBody() {
                                // JSONObject turns the nested event map into a nested JSON object,
                                // and it does so only when HttpHelper asks for the body.
                                return new JSONObject(body).toString();
                            }
                        }, new NetCallback() {
                            @Override
                            public void onSuccess(NetResponse response) {
                                // 发送事件成功
                                Logger.debug("realtime====send event success. kind=%s", kind);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // 发送事件失败则缓存起来
                                Logger.e(
                                                "xxxx====send event fail.kind = %s, e = %s",
                                                kind, e);
                                // The cached map is the one that was sent, so a resend carries the
                                // first attempt's kind_event_id and local_timestamp.
                                EventCacheManager.getInstance().cacheEvent(eventMap);
                            }
                        });
    }
}
