/*
 * Logcat output of the device-fingerprint SDK under the tag "KWDFP".
 */
package com.kuaishou.dfp.util;

import android.util.Log;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class DfpLog {
    private static final String TAG = "KWDFP";

    private DfpLog() {
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Logs at error level with an empty message, and Log appends the throwable's stack trace.
     */
    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
