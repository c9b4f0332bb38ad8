/*
 * Device queries shared by the network helpers.
 */
package com.velbeno.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class SystemUtil {
    private SystemUtil() {
    }

    /** The active network, or null when there is none or it can't be read. */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            // Without the network-state permission the query throws.
            return null;
        }
    }
}
