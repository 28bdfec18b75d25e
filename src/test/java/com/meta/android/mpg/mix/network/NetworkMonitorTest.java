/*
 * Feeds connectivity broadcasts with a chosen active network into the network monitor singleton
 * and records which listener callbacks fire. network() both sets the active network and sends the
 * change broadcast, so each call is one state change as the monitor sees it.
 */
package com.meta.android.mpg.mix.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meta.android.mpg.Screens;
import com.meta.android.mpg.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest extends SdkTestBase {

    private void network(NetworkInfo info) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();
    }

    @Test
    public void tellsOnlyAConnectionComingUpAndAChangeOfType() {
        final List<String> calls = new ArrayList<>();
        NetworkMonitor.Listener listener = new NetworkMonitor.Listener() {
            public void onNetworkAvailable() { calls.add("available"); }
            public void onNetworkChanged() { calls.add("changed"); }
        };
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The first mobile broadcast comes before the listener is added, so the monitor already
        // knows mobile is up when listening starts.
        network(mobile);
        NetworkMonitor.getInstance().addListener(listener);
        // Expected trace: mobile again repeats the same state and is silent. Losing the network
        // twice reports nothing. Mobile after the loss gives available, and the switch to wifi
        // gives changed. After removal, the last two changes reach no listener.
        network(mobile);
        network(null);
        network(null);
        network(mobile);
        network(wifi);
        NetworkMonitor.getInstance().removeListener(listener);
        network(null);
        network(wifi);
        assertEquals(Arrays.asList("available", "changed"), calls);
    }
}
