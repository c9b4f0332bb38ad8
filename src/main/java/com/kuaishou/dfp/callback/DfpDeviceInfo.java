/*
 * The device description sent with device-id requests and reports: a JSON text of the build's
 * brand, model, fingerprint and Android version.
 */
package com.kuaishou.dfp.callback;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class DfpDeviceInfo {
    private static final DfpDeviceInfo INSTANCE = new DfpDeviceInfo();

    private DfpDeviceInfo() {
    }

    public static DfpDeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("fingerprint", Build.FINGERPRINT);
        info.put("sdk", Build.VERSION.SDK_INT);
        return info.toString();
    }
}
