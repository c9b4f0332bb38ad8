/*
 * Small UI helpers of the live: the activity in front, a string resource looked up by name, the
 * overlay permission, and whether the front activity hides the status bar.
 */
package com.kwai.opensdk.gamelive.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.utils.ResUtil;

public class UiUtil {

    public static Activity getCurrentActivity() {
        return ActivityLifeCycleManager.getInstance().getLastActivity();
    }

    public static String getString(Context context, String name) {
        return context.getString(ResUtil.getString(context, name));
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isFullScreen() {
        Activity activity = getCurrentActivity();
        return activity != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
