/*
 * Persistent state of the device-fingerprint SDK: whether the next egid request must reset the
 * device's id, and the device state (see DfpUtils.getDeviceState) seen at the last success.
 */
package com.kuaishou.dfp.callback;

import android.content.Context;
import android.content.SharedPreferences;

public class DfpConfig {
    private static final String PREFS_NAME = "dfp_config";
    private final SharedPreferences mPrefs;

    public DfpConfig(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setNeedReset(boolean needReset) {
        mPrefs.edit().putBoolean("need_reset", needReset).apply();
    }

    public void saveDeviceState(String deviceState) {
        mPrefs.edit().putString("device_state", deviceState).apply();
    }
}
