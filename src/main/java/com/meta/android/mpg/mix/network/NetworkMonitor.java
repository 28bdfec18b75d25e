package com.meta.android.mpg.mix.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meta.android.mpg.mix.util.AppContextHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the system's connectivity broadcasts on the app context and tells listeners, on the main
 * thread, when a connection comes up or the connected network changes type.
 */
public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /**
     * The type of the active network, or NONE while disconnected.
     */
    private static final int NONE = -1;

    /**
     * Copy-on-write, so a listener may add or remove listeners, itself included, while being
     * notified.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;
    private int lastType = NONE;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
        // Registration waits for the first listener. If no context is available yet, a later
        // addListener tries again.
        registerReceiver();
    }

    public void removeListener(Listener listener) {
        // Removing the last listener leaves the receiver registered.
        listeners.remove(listener);
    }

    /**
     * Registers once; the current state is taken first so the sticky broadcast delivered on
     * registration does not count as a change.
     */
    private synchronized void registerReceiver() {
        if (registered) {
            return;
        }
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        lastType = getActiveType(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registered without a handler, so this runs on the main thread and listeners are
                // called there.
                onConnectivityChanged(getActiveType(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    private void onConnectivityChanged(int type) {
        int previous = lastType;
        lastType = type;
        // Losing the connection is recorded but not reported. Example: WIFI, then none, then
        // MOBILE gives onNetworkAvailable, not onNetworkChanged.
        if (type == NONE || type == previous) {
            return;
        }
        for (Listener listener : listeners) {
            if (previous == NONE) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkChanged();
            }
        }
    }

    private static int getActiveType(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as NONE.
        return info != null && info.isConnected() ? info.getType() : NONE;
    }

    public interface Listener {
        /**
         * A connection came up after there was none.
         */
        void onNetworkAvailable();

        /**
         * The device moved from one connected network type to another.
         */
        void onNetworkChanged();
    }
}
