/*
 * Process and asset helpers: whether this is the app's main process, and properties files read
 * from the game's assets (the SDK config, ks_weapon_config.properties).
 */
package com.kwai.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.kwai.common.internal.log.Flog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

public class AllInSdkUtil {

    private static final String TAG = "AllInSdkUtil";

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    /** The properties of an assets file; empty when the file is missing or unreadable. */
    public static Properties getProperties(Context context, String fileName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Flog.d(TAG, "no assets file " + fileName);
        }
        return properties;
    }
}
