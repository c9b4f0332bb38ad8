/*
 * Runtime permission checks.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * Context.checkSelfPermission exists from API 23. It is true only when the permission is
     * granted now, not merely declared.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
