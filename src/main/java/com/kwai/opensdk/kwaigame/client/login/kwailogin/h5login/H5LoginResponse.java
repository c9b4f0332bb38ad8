/*
 * The answer of a login screen (maker's H5 page or phone login) handed back as an activity
 * result: the authorization code ("code"), or the reason it failed ("error_msg"). Both are looked
 * for in the extras, then in the intent's URI.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login;

import android.content.Intent;
import android.net.Uri;

public class H5LoginResponse {

    public static final String KEY_CODE = "code";
    public static final String KEY_ERROR_MSG = "error_msg";

    private final String code;
    private final String errorMsg;

    public H5LoginResponse(Intent data) {
        code = read(data, KEY_CODE);
        errorMsg = read(data, KEY_ERROR_MSG);
    }

    private static String read(Intent data, String key) {
        String value = data.getStringExtra(key);
        Uri uri = data.getData();
        if (value == null && uri != null && uri.isHierarchical()) {
            value = uri.getQueryParameter(key);
        }
        return value;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
