/*
 * The device language as the live-play requests send it, such as "zh-CN" or "en-US".
 */
package com.kwai.gzone.live.opensdk.util;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
