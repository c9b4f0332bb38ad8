/*
 * Tells whether the device is online, on Wi-Fi, and which mobile generation it uses.
 */
package com.velbeno.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Each query reads the active network once through SystemUtil.getActiveNetworkInfo, so having no
 * network or lacking permission reads as not connected or "unknown" instead of throwing.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = SystemUtil.getActiveNetworkInfo(context);
        // True only when an active network exists and reports itself connected; a network that is
        // still connecting gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = SystemUtil.getActiveNetworkInfo(context);
        // Both the connected state and the type are required, so a Wi-Fi network that is active
        // but not yet connected counts as false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "5g", "4g", "3g" or "2g" for a mobile network, "unknown" otherwise. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = SystemUtil.getActiveNetworkInfo(context);
        // Wi-Fi and every other non-mobile type end here too, so "unknown" covers both no network
        // and a non-mobile one; unlike the checks above, connectedness is not tested.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE and reported as "4g".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            default:
                // Any subtype not listed, including NETWORK_TYPE_UNKNOWN, falls through to
                // "unknown".
                return "unknown";
        }
    }
}
