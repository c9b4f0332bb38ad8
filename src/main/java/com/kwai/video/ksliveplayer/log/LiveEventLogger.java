/*
 * Sends the live player's named statistics events (QoS, network, final stats) as JSON to the log.
 */
package com.kwai.video.ksliveplayer.log;

import android.util.Log;

public class LiveEventLogger {
    private static final String TAG = "LiveEventLogger";

    public static void logEvent(String key, String value) {
        Log.i(TAG, key + " " + value);
    }
}
