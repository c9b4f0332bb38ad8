/*
 * Logging of the web container, filtered by the bridge debug level of the init config: a message
 * is written when its level is at least the configured one, and nothing with level NONE.
 */
package com.kwai.yoda.util;

import android.util.Log;

import com.kwai.yoda.BridgeInitConfig;
import com.kwai.yoda.YodaBridge;

public final class YodaLogUtil {

    private YodaLogUtil() {
    }

    public static void v(String tag, String msg) {
        if (enabled(YodaBridge.DebugLevel.VERBOSE)) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (enabled(YodaBridge.DebugLevel.DEBUG)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (enabled(YodaBridge.DebugLevel.WARN)) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled(YodaBridge.DebugLevel.ERROR)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    private static boolean enabled(int level) {
        BridgeInitConfig config = YodaBridge.get().getConfig();
        return config != null && config.getDebugLevel() != YodaBridge.DebugLevel.NONE
                && level >= config.getDebugLevel();
    }
}
