/*
 * Platform facts the stannis audio classes log or branch on: the calling thread and whether the
 * device runs Android 5.0 or later.
 */
package com.kwai.video.stannis.utils;

import android.os.Build;

public class PlatformCapability {

    public static String getThreadInfo() {
        Thread current = Thread.currentThread();
        return "@[name=" + current.getName() + ", id=" + current.getId() + "]";
    }

    public static boolean runningOnLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
