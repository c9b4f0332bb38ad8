/*
 * Reports a programming fault of the web container (a bad icon name, a duplicate function) to
 * the log with its stack trace; the page goes on.
 */
package com.kwai.yoda.util;

import android.util.Log;

public final class DebugUtil {

    private DebugUtil() {
    }

    public static void fail(Throwable throwable) {
        Log.e("Yoda", "fail", throwable);
    }
}
