/*
 * Keeps the device's egid and the app version it was issued to.
 */
package com.kuaishou.dfp.callback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The egid and its version live in their own app-private preferences file.
 */
public final class EgidStore {
    public static final String PREFS_NAME = "dfp_egid";
    public static final String KEY_EGID = "egid";
    public static final String KEY_VERSION = "egid_version";

    private final SharedPreferences mPrefs;

    private EgidStore(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new view of the same preferences file, so all instances see one stored
     * egid.
     */
    public static EgidStore getInstance(Context context) {
        return new EgidStore(context);
    }

    /**
     * Both keys go in one edit, so they are applied together; apply writes them to disk
     * asynchronously.
     */
    public void saveEgid(String egid, String version) {
        mPrefs.edit().putString(KEY_EGID, egid).putString(KEY_VERSION, version).apply();
    }
}
