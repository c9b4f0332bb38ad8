/*
 * Reads the log SDK's own preferences file ("kwai_log").
 */
package com.kwai.logger.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads ints and strings from the app-private "kwai_log" preferences file, and a key that is
 * absent yields the given default. Android's getInt throws ClassCastException when the key holds a
 * value of another type.
 */
public final class SharedPreferencesUtil {
    private static final String PREFS_NAME = "kwai_log";

    private SharedPreferencesUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
