/*
 * The SDK's identity and configuration values: the game's SDK config (assets
 * allin_sdk_config.properties, keys such as kwai_app_id, kwai_channel, kwai_debug), app version,
 * device and global ids, the IM app id handed out by the link server and the SDK log directory.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.kwai.baseapi.util.IDUtil;
import com.kwai.common.GlobalData;

import java.io.File;
import java.util.Properties;
import java.util.UUID;

public class DataUtil {

    public static final String SDK_CONFIG_FILE = "allin_sdk_config.properties";
    public static final String SDK_VERSION = "3.3.0";
    private static final String KEY_APP_ID = "kwai_app_id";
    private static final String KEY_CHANNEL = "kwai_channel";
    private static final String KEY_GLOBAL_ID = "global_id";
    private static final String KEY_OAID = "oaid";

    private static Properties sConfig;
    private static volatile int sIMAppId;

    /** Value of one SDK config key, or defaultValue when the key or the file is missing. */
    public static synchronized String getSDKConfig(String key, String defaultValue) {
        if (sConfig == null) {
            Context context = GlobalData.getContext();
            if (context == null) {
                return defaultValue;
            }
            sConfig = AllInSdkUtil.getProperties(context, SDK_CONFIG_FILE);
        }
        return sConfig.getProperty(key, defaultValue);
    }

    public static String getAppId() {
        return getSDKConfig(KEY_APP_ID, "");
    }

    public static String getChannel() {
        return getSDKConfig(KEY_CHANNEL, "");
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getDeviceId() {
        return IDUtil.getDeviceId(GlobalData.getContext());
    }

    /** An id of this install, made once and kept. */
    public static String getGlobalId() {
        Context context = GlobalData.getContext();
        String id = PreferenceUtil.getString(context, KEY_GLOBAL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtil.putString(context, KEY_GLOBAL_ID, id);
        }
        return id;
    }

    /** The advertising id given by the device's id provider through setOaId, or "" before. */
    public static String getOaId() {
        return PreferenceUtil.getString(GlobalData.getContext(), KEY_OAID, "");
    }

    public static void setOaId(String oaId) {
        PreferenceUtil.putString(GlobalData.getContext(), KEY_OAID, oaId);
    }

    public static int getIMAppId() {
        return sIMAppId;
    }

    public static void setIMAppId(int appId) {
        sIMAppId = appId;
    }

    private static PackageInfo packageInfo() {
        Context context = GlobalData.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static File getSDKLogDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "allin_log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
