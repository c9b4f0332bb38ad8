/*
 * Helpers of the device-fingerprint SDK: the count of failed egid requests since the last
 * success, network and app version, the device state that tells a reset device apart, and the
 * check of a device id from the server ("ANDROID_" and 16 hex digits, with a numeric tag).
 */
package com.kuaishou.dfp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.regex.Pattern;

public final class DfpUtils {
    private static final Pattern DID = Pattern.compile("ANDROID_[0-9a-f]{16}");
    private static final Pattern TAG = Pattern.compile("[0-9]+");

    public static volatile int failCount;

    private DfpUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The build fingerprint and the Android id: either changes when the device is reset or swapped. */
    public static String getDeviceState(Context context) {
        return Build.FINGERPRINT + "|" + getAndroidId(context);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isValidDid(String did, String didTag) {
        return !TextUtils.isEmpty(did) && DID.matcher(did).matches()
                && !TextUtils.isEmpty(didTag) && TAG.matcher(didTag).matches();
    }
}
