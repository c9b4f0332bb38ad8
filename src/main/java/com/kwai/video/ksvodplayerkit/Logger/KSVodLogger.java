/*
 * Log facade of the VOD player kit.
 */
package com.kwai.video.ksvodplayerkit.Logger;

import android.util.Log;

public class KSVodLogger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
