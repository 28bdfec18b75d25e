/*
 * Produces a device identifier. It prefers ANDROID_ID and otherwise falls back to a UUID built
 * from build properties and the serial number, or from FallbackIdProvider when those reads fail.
 * getImei separately returns the telephony device ID, but only when READ_PHONE_STATE is granted.
 * Each failure is logged and swallowed, so callers get null or a fallback value instead of an
 * exception.
 */
package com.meta.android.mpg.mix.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceIdHelper {


    private static String getAndroidId(Context context) {
        String androidId = null;

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.d("getAndroidId", e);
        }

        // One fixed ANDROID_ID value is rejected just like an empty one, so getDeviceId moves on
        // to the generated ID.
        if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
            androidId = null;
        }
        return androidId;
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }

        String deviceId = getAndroidId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        return getUniqueId(context);
    }

    private static String getUniqueId(Context context) {
        try {
            // Each of the thirteen build fields adds the last digit of its length. For example, a
            // 12-character BRAND adds "2", so the string is "35" followed by thirteen digits.
            String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
            String serialnum;
            try {
                serialnum = Build.class.getField("SERIAL").get(null).toString();
                // The hash of the build string forms the high 64 bits and the hash of the serial
                // forms the low bits. Both int hashes are widened to long, so the same device
                // yields the same UUID on every call.
                UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serialnum.hashCode());
                return deviceUuid.toString();
            } catch (Exception e) {
                Logger.d("getUniqueId", e);
                // If reading SERIAL fails, the hash of the provider's ID takes the serial's place
                // in the UUID.
                serialnum = FallbackIdProvider.getId(context);
                UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serialnum.hashCode());
                return deviceUuid.toString();
            }

        } catch (Exception e) {
            Logger.d("getUniqueId", e);
            // If building the string itself fails, the provider's ID is returned directly rather
            // than wrapped in a UUID.
            return FallbackIdProvider.getId(context);
        }
    }

    public static String getImei(Context c) {
        try {
            // Without the permission, the method returns null before touching TelephonyManager.
            if (ContextCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();

        } catch (Exception e) {
            Logger.d("getImei", e);
        }
        return null;
    }

}
