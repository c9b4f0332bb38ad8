/*
 * The live-play SDK's logger for room events: a tag with key/value pairs, and exceptions under a
 * key, written to logcat.
 */
package com.kwai.gzone.live.opensdk.log;

import android.util.Log;

public final class SdkLogger {
    private SdkLogger() {
    }

    public static void log(String tag, Object... keyValues) {
        Log.i(LiveLogger.TAG, LiveLogger.format(tag, keyValues));
    }

    public static void logException(String key, Throwable t) {
        Log.w(LiveLogger.TAG, key, t);
    }
}
