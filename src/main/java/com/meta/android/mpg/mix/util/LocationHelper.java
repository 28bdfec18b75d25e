/*
 * Caches the device's last known longitude and latitude, plus a city name, in static fields. When
 * a getter finds no longitude, it starts a background task. That task picks the most accurate
 * last-known fix among the enabled providers, stores both coordinates, then reverse-geocodes them
 * into the city. Because the task runs asynchronously, the first call returns null, and later
 * calls return the stored values once the task has finished.
 */
package com.meta.android.mpg.mix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.meta.android.mpg.mix.core.SdkManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationHelper {

    private static final String TAG = "aGga4";

    /**
     * Both start at null, so the values read before any fix are null.
     */
    private static Double longitude = null;    //经度
    private static Double latitude = null; //纬度
    private static String city;//城市名

    public static String getLatitude(Context context) {
        // A null longitude stands for "no fix yet" in both getters, because the task sets both
        // coordinates together.
        if (longitude == null) {
            requestLocation(context);
        }
        // On the call that starts the request, this still returns null, since the lookup has not
        // finished yet.
        return latitude == null ? null : latitude.toString();
    }

    public static String getLongitude(Context context) {
        if (longitude == null) {
            requestLocation(context);
        }
        return longitude == null ? null : longitude.toString();
    }

    private static void reverseGeocode() {
        Context context = SdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        // 创建Geocoder对象
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        List<Address> addressList = null;
        try {// 调用getFromLocation()方法
            // At most one address is requested. The call may do network I/O, which is acceptable
            // here because it runs on the background thread started by requestLocation.
            addressList =
                    geoCoder.getFromLocation(latitude, longitude, 1);
            // 解析服务器返回的结果
            if (!addressList.isEmpty()) {
                Address address = addressList.get(0);
                // The locality is stored in the static city field and logged. It can be null when
                // the address has none.
                String result = city = address.getLocality();
                Logger.d(TAG, result);
            }
        } catch (IOException e) {
            Logger.d(TAG, e.toString());
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    private static void requestLocation(final Context context) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void  run() {
                try {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null) {
                        Location best = null;
                        // The true argument limits the list to enabled providers.
                        List<String> providers = locationManager.getProviders(true);
                        for (String provider : providers) {
                            Location candidate = locationManager.getLastKnownLocation(provider);
                            if (candidate != null) {
                                // A lower getAccuracy means a smaller error radius. For example,
                                // given fixes at 30 m and 12 m, the 12 m fix is kept.
                                if (best == null || candidate.getAccuracy() < best.getAccuracy()) {
                                    best = candidate;
                                }
                            }
                        }
                        if (best != null) {
                            longitude = best.getLongitude();
                            latitude = best.getLatitude();
                            //反向编码
                            reverseGeocode();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, e.toString());
                }
            }
        });
    }
}
