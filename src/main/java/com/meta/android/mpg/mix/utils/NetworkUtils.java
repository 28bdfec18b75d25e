/*
 * Collects the network details sent with events: the connectivity type from ConnectivityManager,
 * the SIM operator code and name from TelephonyManager, and a local IP address from the device's
 * network interfaces. Each method reads system services through AppContextHolder's context and
 * answers "none" or null where a service or address is missing.
 */
package com.meta.android.mpg.mix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.StringUtils;
import com.meta.android.mpg.mix.util.Logger;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts for the event payload, read through the app context.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * "none" when offline, else the active network's type in lower case ("wifi", "mobile", ...).
     */
    public static String getNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is treated like no active network, so both lead to "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // A null type name becomes "", so the result is never null; e.g. "WIFI" becomes "wifi".
        return StringUtils.nullToEmpty(info.getTypeName()).toLowerCase();
    }

    /**
     * The SIM operator's MCC+MNC, e.g. "46000".
     */
    public static String getOperator() {
        TelephonyManager tm = getTelephonyManager();
        // Null, not "", when the telephony service cannot be obtained.
        return tm == null ? null : tm.getSimOperator();
    }

    public static String getOperatorName() {
        TelephonyManager tm = getTelephonyManager();
        return tm == null ? null : tm.getSimOperatorName();
    }

    /**
     * The first non-loopback address of the wanted family, or null when there is none.
     */
    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            // The first address of the chosen family wins, in the order the system lists
            // interfaces and addresses.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (useIPv4 && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                    if (!useIPv4 && address instanceof Inet6Address) {
                        String host = address.getHostAddress();
                        // Scoped IPv6 addresses carry a suffix after '%', e.g. "fe80::1%wlan0",
                        // which is cut so "fe80::1" is returned.
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null interface list that Collections.list cannot take, is
            // logged at debug and ends in null.
            Logger.d("getLocalIpAddress", e);
        }
        return null;
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
