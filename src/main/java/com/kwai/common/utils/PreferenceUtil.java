/*
 * The SDK's small saved values (SharedPreferences "allin_sdk"): the last login platform, the last
 * phone number typed per platform, and plain strings for the other SDK classes.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static final String NAME = "allin_sdk";
    private static final String KEY_LOGIN_PLATFORM = "login_platform";
    private static final String KEY_LAST_PHONE = "last_phone_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The platform the user last logged in with, or defaultPlatform before any login. */
    public static String getLoginPlatform(Context context, String defaultPlatform) {
        return getString(context, KEY_LOGIN_PLATFORM, defaultPlatform);
    }

    public static void saveLoginPlatform(Context context, String platform) {
        putString(context, KEY_LOGIN_PLATFORM, platform);
    }

    public static String getLastInputPhoneNum(Context context, String platform) {
        return getString(context, KEY_LAST_PHONE + platform, "");
    }

    public static void saveLastInputPhoneNum(Context context, String platform, String phoneNum) {
        putString(context, KEY_LAST_PHONE + platform, phoneNum);
    }
}
