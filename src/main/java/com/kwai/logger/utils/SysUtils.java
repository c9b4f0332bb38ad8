/*
 * Device and app descriptions sent with an upload: the system ("ANDROID_" and the release), the
 * device model and the app's version name.
 */
package com.kwai.logger.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class SysUtils {
    private SysUtils() {
    }

    public static String getSys() {
        return "ANDROID_" + Build.VERSION.RELEASE;
    }

    public static String getDeviceMod() {
        return Build.MANUFACTURER + "(" + Build.MODEL + ")";
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
