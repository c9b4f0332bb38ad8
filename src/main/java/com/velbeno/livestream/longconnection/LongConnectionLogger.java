/*
 * Logs one event of the long connection with a key and its value.
 */
package com.velbeno.livestream.longconnection;

import android.util.Log;

public final class LongConnectionLogger {
    private LongConnectionLogger() {
    }

    public static void log(String tag, String event, String key, Object value) {
        Log.d(tag, event + " " + key + "=" + value);
    }
}
