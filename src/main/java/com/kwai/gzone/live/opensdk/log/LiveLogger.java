/*
 * The live-play SDK's logger for HTTP and connection events: an event name with key/value pairs,
 * written to logcat; debug detail (reply bodies) only when logcat's level for the tag allows it.
 */
package com.kwai.gzone.live.opensdk.log;

import android.util.Log;

public final class LiveLogger {
    static final String TAG = "LivePlaySDK";

    private LiveLogger() {
    }

    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String event, Object[] keyValues) {
        Log.i(TAG, format(event, keyValues));
    }

    public static void logError(String event, Throwable t, Object[] keyValues) {
        Log.e(TAG, format(event, keyValues), t);
    }

    /** "event key=value key=value"; with an odd count, the first item is a further name. */
    static String format(String event, Object[] keyValues) {
        StringBuilder sb = new StringBuilder(event);
        int length = keyValues == null ? 0 : keyValues.length;
        if (length % 2 == 1) {
            sb.append(' ').append(keyValues[0]);
        }
        for (int i = length % 2; i < length; i += 2) {
            sb.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        return sb.toString();
    }
}
