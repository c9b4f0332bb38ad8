/*
 * Process helper of the middleware SDKs: the main process is the one named after the package.
 */
package com.kwai.middleware.azeroth.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * True only when this process's name equals the package name. A secondary process such as
     * "<package>:remote" gives false, and so does a name that cannot be found (null).
     */
    public static boolean isInMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The name is found by matching this process's pid in the running-process list. A missing
        // service or list leaves it null.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
