/*
 * Network state for the live player: whether a network is connected, and its type as the player's
 * adaptive switch counts it (0 none, 1 Wi-Fi, 2 mobile, 3 other).
 */
package com.kwai.video.ksliveplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;
    public static final int NET_OTHER = 3;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NET_MOBILE : NET_OTHER;
    }
}
