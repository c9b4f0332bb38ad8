/*
 * Log facade of the stannis audio layer: each level goes to android.util.Log under a "stannis."
 * prefixed tag.
 */
package com.kwai.video.stannis.utils;

public class Log {
    private static final String PREFIX = "stannis.";

    public static void d(String tag, String msg) {
        android.util.Log.d(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(PREFIX + tag, msg);
    }
}
