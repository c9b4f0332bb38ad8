/*
 * Whether this app's process is the one in the foreground.
 */
package com.kwai.yoda.hybrid;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * True only when this process appears in the running list with foreground importance; a
     * missing activity service, a null list or no entry for this process all give false.
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only this process's own entry decides, and the first match returns; other processes
            // in the list are skipped.
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
