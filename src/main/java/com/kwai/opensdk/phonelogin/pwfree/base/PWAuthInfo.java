/*
 * Holds a login token and optional access code, stamps the creation time when a code is given, and
 * tells whether the data has outlived an expiry window set in seconds.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import android.text.TextUtils;

public class PWAuthInfo {
    private String token;
    private String accessCode = "";
    private long timestamp;
    private int expiredTime;

    public PWAuthInfo(String token) {
        this.token = token;
    }

    public PWAuthInfo(String token, String accessCode) {
        this.token = token;
        this.accessCode = accessCode;
        this.timestamp = System.currentTimeMillis();
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getToken() {
        return token;
    }

    public String getAccessCode() {
        // Null and empty both become an empty string, so callers never get null.
        if (TextUtils.isEmpty(accessCode)) {
            return "";
        }
        return accessCode;
    }

    public boolean isDataExpired() {
        // Seconds become milliseconds: an expiredTime of 300 expires the data 300000 ms after the
        // timestamp.
        return System.currentTimeMillis() - timestamp > expiredTime * 1000;
    }
}
