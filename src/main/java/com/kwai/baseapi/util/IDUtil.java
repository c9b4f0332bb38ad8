/*
 * Device ids of the SDK, kept in the app's preferences: the device id ("ANDROID_" + the system's
 * Android id, made once) and the advertising (GA) id saved by AppManager.
 */
package com.kwai.baseapi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class IDUtil {

    private static final String PREFS = "kwai_base_ids";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_GA_ID = "ga_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored id when there is one; otherwise builds one and stores it, so later calls
     * return the same value. A null context gives an empty string and stores nothing.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = prefs(context).getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When the system gives no Android id, the first 16 hex characters of a random UUID
            // with its dashes removed are used, and that random value is what gets persisted.
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            id = "ANDROID_" + androidId;
            // apply() writes to disk asynchronously, but the in-memory preferences hold the new
            // value at once, so an immediate second call reads it back.
            prefs(context).edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String getGaId(Context context) {
        // Empty string when no id has been saved or the context is null.
        return context == null ? "" : prefs(context).getString(KEY_GA_ID, "");
    }

    public static void saveGaId(Context context, String gaId) {
        if (context != null) {
            prefs(context).edit().putString(KEY_GA_ID, gaId).apply();
        }
    }
}
