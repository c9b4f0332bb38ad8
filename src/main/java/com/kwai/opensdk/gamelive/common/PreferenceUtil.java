/*
 * Keeps the anchor's last live choices (landscape, high definition) so the settings screen opens
 * with them.
 */
package com.kwai.opensdk.gamelive.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    /**
     * All three values live in one private preferences file, each under its own boolean key.
     */
    private static final String NAME = "gamelive_pref";
    private static final String KEY_LANDSCAPE = "live_partner_landscape";
    private static final String KEY_HD = "live_partner_hd";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk in the background, but the getters read the new value back at once.
     */
    public static void setLivePartnerLandscape(Context context, boolean landscape) {
        get(context).edit().putBoolean(KEY_LANDSCAPE, landscape).apply();
    }

    /**
     * Returns def until a value has been stored; the HD getter instead falls back to false.
     */
    public static boolean isLivePartnerLandscape(Context context, boolean def) {
        return get(context).getBoolean(KEY_LANDSCAPE, def);
    }

    public static void setLivePartnerHD(Context context, boolean hd) {
        get(context).edit().putBoolean(KEY_HD, hd).apply();
    }

    public static boolean isLivePartnerHD(Context context) {
        return get(context).getBoolean(KEY_HD, false);
    }
}
