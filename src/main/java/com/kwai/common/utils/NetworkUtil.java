/*
 * The device's network state: whether any network is connected, whether it is Wi-Fi, and the
 * active network's ConnectivityManager.TYPE_* (-1 for none).
 */
package com.kwai.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Returns null both when the connectivity service is unavailable and when no network is
     * active, and each public method reads null as having no connection.
     */
    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True only when the active network is both connected and of type Wi-Fi, so a Wi-Fi link that
     * is not the active network gives false.
     */
    public static boolean isWIFIConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A network that is active but not yet connected gives -1, the same as no network at all.
     * Otherwise the result is its ConnectivityManager.TYPE_* value, for example TYPE_WIFI.
     */
    public static int getActiveNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
