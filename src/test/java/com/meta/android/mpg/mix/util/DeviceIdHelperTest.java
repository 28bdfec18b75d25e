/*
 * Checks how DeviceIdHelper picks an identifier under Robolectric. An ANDROID_ID stored in secure
 * settings comes back as is. The second stored value instead yields a UUID built from Build fields
 * and the serial. The IMEI comes back only while READ_PHONE_STATE is granted. Build's static
 * fields are overwritten by reflection, so the expected UUID depends on every field listed.
 */
package com.meta.android.mpg.mix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {
    /**
     * The Robolectric application supplies the content resolver, the telephony service and the
     * permission shadow used by both tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void androidIdWhenSetElseBuiltFromBuildFields() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceIdHelper.getDeviceId(app));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Thirteen Build fields get the same one-character value, so the derived key is fixed
        // whatever the emulated device reports.
        for (String field : "BOARD BRAND CPU_ABI DEVICE DISPLAY HOST ID MANUFACTURER MODEL PRODUCT TAGS TYPE USER".split(" ")) {
            ReflectionHelpers.setStaticField(Build.class, field, "x");
        }
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "s1");
        // The expected key is 35 followed by thirteen 1s, one per field set above. The UUID's most
        // significant half is that string's hashCode and its least significant half the serial's
        // hashCode, each an int widened to long with its sign.
        assertEquals(new UUID("351111111111111".hashCode(), "s1".hashCode()).toString(), DeviceIdHelper.getDeviceId(app));
    }

    @Test
    public void imeiOnlyWithPhoneStatePermission() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // The same device id is stored before both checks, so only the permission state differs
        // between the null result and the returned value.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(DeviceIdHelper.getImei(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", DeviceIdHelper.getImei(app));
    }
}
