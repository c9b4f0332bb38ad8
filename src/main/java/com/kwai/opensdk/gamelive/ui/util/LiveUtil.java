/*
 * Turns a failed live-server request into the live's own error code: no answer at all means the
 * network failed (108), an HTTP error status means the server failed (102). Result codes the
 * server sent itself (a refusal) are passed on unchanged (null).
 */
package com.kwai.opensdk.gamelive.ui.util;

import android.util.Pair;

public class LiveUtil {

    public static Pair<String, String> httpErrorCodeToLiveErrorCode(String errorCode) {
        if ("-1".equals(errorCode)) {
            return new Pair<>("108", "network error, please retry");
        }
        if (errorCode != null && errorCode.matches("[45]\\d\\d")) {
            return new Pair<>("102", "live server error " + errorCode);
        }
        return null;
    }
}
