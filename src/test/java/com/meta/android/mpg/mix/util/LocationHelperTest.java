/*
 * Verifies that LocationHelper reports no latitude before any fix. Once fixes exist, it must
 * report, as strings, the coordinates of whichever last known GPS or network location has the
 * smaller accuracy radius. Its cached coordinates live in static fields, which are cleared first
 * so an earlier test cannot supply a value.
 */
package com.meta.android.mpg.mix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * Builds a Location for a provider with the given coordinates and accuracy radius in meters. A
     * smaller radius means a more accurate fix.
     */
    private static Location fix(String provider, double lat, double lng, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void nullBeforeAFixThenTheMostAccurateLastKnownLocation() throws Exception {
        // Reset by reflection because these statics outlive a single test in the same JVM.
        ReflectionHelpers.setStaticField(LocationHelper.class, "latitude", null);
        ReflectionHelpers.setStaticField(LocationHelper.class, "longitude", null);
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Both providers are enabled but have no last known location yet, so the first call must
        // return null.
        assertNull(LocationHelper.getLatitude(app));

        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1.5, 2.5, 50f));
        // The network fix has a 10 m radius against the GPS fix's 50 m, so 3.5 and 4.5 are
        // expected below rather than 1.5 and 2.5.
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 3.5, 4.5, 10f));
        // Polls in case the helper fills its cache asynchronously. Each turn idles the main looper
        // and sleeps 10 ms, for up to 500 turns.
        for (int i = 0; i < 500 && LocationHelper.getLatitude(app) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Coordinates come back as strings, so the double 3.5 must be formatted as "3.5".
        assertEquals("3.5", LocationHelper.getLatitude(app));
        assertEquals("4.5", LocationHelper.getLongitude(app));
    }
}
