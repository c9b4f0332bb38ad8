/*
 * Debug log of the live player kit.
 */
package com.kwai.video.ksliveplayer.log;

import android.util.Log;

public class KSLivePlayerLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
