package com.xiaomi.onetrack.util.oaid.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.xiaomi.onetrack.util.p;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the id from Huawei's id service (HMS Core).
 */
public class g {

    private static final String a = "HuaweiHelper";

    /**
     * @return the id, or "" where the device has no such service
     */
    public String a(Context context) {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        return a(context, intent, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
    }

    /**
     * Binds the vendor service, asks it for the id (call 1, which answers a string) and unbinds.
     * Blocks up to 3 seconds for the binding, so it must run off the main thread.
     */
    static String a(Context context, Intent intent, String descriptor) {
        // Capacity 1 keeps the first binder only. On a later reconnect, offer fails at once and
        // never blocks the main thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            // When the bind fails there is nothing to unbind, so this returns before the try whose
            // finally unbinds.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return "";
            }
        } catch (Exception e) {
            p.b(a, "bind error:" + e.toString());
            return "";
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // onServiceConnected is delivered on the main thread. Waiting there would block it, so
            // every call would time out after 3 seconds.
            IBinder binder = binders.poll(3, TimeUnit.SECONDS);
            if (binder == null) {
                return "";
            }
            // The token must match the service's descriptor, or the service refuses the call.
            data.writeInterfaceToken(descriptor);
            binder.transact(1, data, reply, 0);
            // Any exception the service wrote comes before the result, so it is read and rethrown
            // first.
            reply.readException();
            String id = reply.readString();
            return id == null ? "" : id;
        } catch (Exception e) {
            p.b(a, "getOaid error:" + e.toString());
            return "";
        } finally {
            data.recycle();
            reply.recycle();
            // Runs on every path after a successful bind, including a timeout, so the connection
            // is never left bound.
            context.unbindService(connection);
        }
    }
}
