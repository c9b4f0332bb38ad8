/*
 * Network state check of the log SDK.
 */
package com.kwai.logger.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports whether the device has a connected active network. A missing ConnectivityManager and a
 * missing active network both count as offline, so the upload stops before it zips or sends
 * anything.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean networkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
