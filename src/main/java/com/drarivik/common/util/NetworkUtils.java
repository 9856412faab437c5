/*
 * Connectivity checks on the active network from ConnectivityManager, plus a Wi-Fi signal check;
 * each returns false when a service or its info is missing.
 */
package com.drarivik.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is absent or no network is active.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * An active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Being connected is not enough: the active network must also be of type Wi-Fi, so mobile
        // data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A Wi-Fi connection with a signal level of 3 or more out of 5 counts as fast.
     */
    public static boolean isFastWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
        // calculateSignalLevel maps the RSSI to levels 0 to 4, so only the top two levels count as
        // fast.
        return info != null && WifiManager.calculateSignalLevel(info.getRssi(), 5) >= 3;
    }
}
