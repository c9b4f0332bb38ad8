/*
 * Turns a failed live-server request into the live's own error code: an HTTP 401 or 403 means the
 * live permission is no longer accepted (101, ask for it again), another HTTP error means the
 * server failed (102), and no answer at all means the network failed (108). Result codes the
 * server sent itself are passed on unchanged (null).
 */
package com.kwai.opensdk.gamelive.ui.util;

import android.util.Pair;

public class LiveUtil {

    public static Pair<String, String> httpErrorCodeToLiveErrorCode(String errorCode) {
        if ("-1".equals(errorCode)) {
            return new Pair<>("108", "network error, please retry");
        }
        if ("401".equals(errorCode) || "403".equals(errorCode)) {
            return new Pair<>("101", "you should request live permission,and set live info to sdk");
        }
        if (errorCode != null && errorCode.length() == 3 && (errorCode.startsWith("4") || errorCode.startsWith("5"))) {
            return new Pair<>("102", "live server error " + errorCode);
        }
        return null;
    }
}
