/*
 * Installed-app checks: whether the maker's apps are installed and the authorization API level an
 * app declares in its manifest meta-data (0 when absent or not installed).
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    public static final String KWAI_PACKAGE = "com.smile.gifmaker";
    public static final String NEBULA_PACKAGE = "com.kuaishou.nebula";
    private static final String META_API_LEVEL = "kwai.opensdk.api.level";

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, and that exception
     * is the false result.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when either package is found; the second package is checked only when the first is
     * missing.
     */
    public static boolean isKwaiAppInstalled(Context context) {
        return isAppInstalled(context, KWAI_PACKAGE) || isAppInstalled(context, NEBULA_PACKAGE);
    }

    public static int getKwaiAppSupportAPILevel(Context context, String packageName) {
        try {
            // GET_META_DATA is needed here, because without it metaData would not be filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The result is 0 when the app has no meta-data bundle, when the key is absent, or
            // when Bundle.getInt cannot read the value as an int. A missing app also gives 0, so 0
            // alone cannot tell "not installed" from "no level declared".
            return info.metaData == null ? 0 : info.metaData.getInt(META_API_LEVEL, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
