/*
 * Whether the KwaiLink client logs debug lines: on when the "KwaiLink" tag is loggable at DEBUG
 * (adb shell setprop log.tag.KwaiLink DEBUG).
 */
package com.kwai.chat.kwailink.debug;

import android.util.Log;

public class LinkMyLogLevelControl {

    public static boolean enableDebugLog() {
        return Log.isLoggable("KwaiLink", Log.DEBUG);
    }
}
