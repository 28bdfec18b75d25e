package com.xiaomi.onetrack.util.oaid.helpers;

import android.content.Context;
import android.content.Intent;

/**
 * Reads the id from Samsung's device id service.
 */
public class b_2 {

    /**
     * @return the id, or "" where the device has no such service
     */
    public String a(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");
        // Takes the same bind-and-ask path as g, with this service's own descriptor.
        return g.a(context, intent, "com.samsung.android.deviceidservice.IDeviceIdService");
    }
}
