/*
 * Network helpers: the active network's type name, and whether cookies may go to a host.
 */
package com.kwai.yoda.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collection;

public final class NetUtil {

    private NetUtil() {
    }

    /** "WIFI", "MOBILE" or "OTHER" for the connected network, "NONE" without one. */
    public static String getNetType(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "OTHER";
        }
    }

    /** True when host is one of hosts or a subdomain of one. */
    public static boolean checkInjectHost(Collection<String> hosts, String host) {
        if (hosts == null || host == null) {
            return false;
        }
        for (String item : hosts) {
            if (item != null && !item.isEmpty()
                    && (host.equals(item) || host.endsWith(CheckUtil.getHostWithPrefix(item)))) {
                return true;
            }
        }
        return false;
    }
}
