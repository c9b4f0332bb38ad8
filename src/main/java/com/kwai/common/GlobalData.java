/*
 * Process-wide SDK state: the application context (stored by AllInApplication.attachBaseContext)
 * and the activity lifecycle listeners that ActivityLifeCycleManager and AllInSDKClient notify.
 */
package com.kwai.common;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalData {

    private static Context sContext;
    private static final List<ActivityLifeCycleListenerImpl> sLifeCycleListeners = new CopyOnWriteArrayList<>();

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void addActivityLifeCycleListener(ActivityLifeCycleListenerImpl listener) {
        if (listener != null && !sLifeCycleListeners.contains(listener)) {
            sLifeCycleListeners.add(listener);
        }
    }

    public static List<ActivityLifeCycleListenerImpl> getActivityLifeCycleListeners() {
        return sLifeCycleListeners;
    }
}
