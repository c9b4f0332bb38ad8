/*
 * The SDK's log: every line goes to logcat under "AllIn_" + tag; debug and verbose lines only while
 * KwaiGameConstant.DEBUG or the test environment is on.
 */
package com.kwai.common.internal.log;

import android.util.Log;

import com.kwai.common.KwaiGameConstant;

public class Flog {

    private static final String PREFIX = "AllIn_";

    private static boolean verbose() {
        return KwaiGameConstant.DEBUG || KwaiGameConstant.isUserTest;
    }

    public static void v(String tag, String msg) {
        if (verbose()) {
            Log.v(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (verbose()) {
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
