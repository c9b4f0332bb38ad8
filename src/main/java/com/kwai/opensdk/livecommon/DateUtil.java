/*
 * Durations as clock text: milliseconds to "mm:ss", or "h:mm:ss" from one hour on.
 */
package com.kwai.opensdk.livecommon;

import java.util.Locale;

public class DateUtil {

    public static String formatTime(long durationMillis) {
        long seconds = Math.max(0, durationMillis) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
