/*
 * Tracks the app's activities (registered by AllInApplication.onCreate): keeps the last resumed
 * activity, hands create/resume/pause/destroy and results to the GlobalData listeners, and tells
 * AppForegroundStatusManager when the app goes to the foreground or background.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Eager singleton; the private constructor keeps the counters and the last activity in a
     * single instance.
     */
    private static final ActivityLifeCycleManager INSTANCE = new ActivityLifeCycleManager();

    /**
     * Weak, so a tracked activity can still be garbage-collected; it starts empty, so
     * getLastActivity returns null before any activity is created.
     */
    private WeakReference<Activity> mLastActivity = new WeakReference<>(null);
    /**
     * Activities created and not yet destroyed.
     */
    private int mAliveCount;
    /**
     * Activities started and not yet stopped; its moves between 0 and 1 mark foreground and
     * background.
     */
    private int mStartedCount;

    public static ActivityLifeCycleManager getInstance() {
        return INSTANCE;
    }

    private ActivityLifeCycleManager() {
    }

    public void register(Application application) {
        // Unregistering first means a second register call doesn't add the callbacks twice and
        // double every count.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getLastActivity() {
        return mLastActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mAliveCount++;
        mLastActivity = new WeakReference<>(activity);
        for (ActivityLifeCycleListenerImpl l : GlobalData.getActivityLifeCycleListeners()) {
            l.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        // Only the first started activity signals foreground: with A started, starting B moves the
        // count from 1 to 2 and sends nothing.
        if (mStartedCount == 1) {
            AppForegroundStatusManager.getInstance().notifyForegroundChanged(true, mAliveCount, activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also updates the last activity, so when the user comes back from B to A,
        // getLastActivity yields A.
        mLastActivity = new WeakReference<>(activity);
        for (ActivityLifeCycleListenerImpl l : GlobalData.getActivityLifeCycleListeners()) {
            l.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifeCycleListenerImpl l : GlobalData.getActivityLifeCycleListeners()) {
            l.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0, so a stop without a matching start, such as for an activity started before
        // register, can't drive the count negative.
        mStartedCount = Math.max(0, mStartedCount - 1);
        // A count back at 0 means no activity is started; background is signalled with the stopped
        // activity and the alive count.
        if (mStartedCount == 0) {
            AppForegroundStatusManager.getInstance().notifyForegroundChanged(false, mAliveCount, activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mAliveCount = Math.max(0, mAliveCount - 1);
        // Cleared only when the destroyed activity is the tracked one, so a different, still-live
        // last activity is kept.
        if (mLastActivity.get() == activity) {
            mLastActivity = new WeakReference<>(null);
        }
        for (ActivityLifeCycleListenerImpl l : GlobalData.getActivityLifeCycleListeners()) {
            l.onDestroy(activity);
        }
    }

    /** Results reach the SDK through AllInSDKClient, which the host activity calls. */
    public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityLifeCycleListenerImpl l : GlobalData.getActivityLifeCycleListeners()) {
            l.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dispatchRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifeCycleListenerImpl l : GlobalData.getActivityLifeCycleListeners()) {
            l.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        // May be null when no activity is tracked; listeners receive it as it is.
        Activity activity = getLastActivity();
        for (ActivityLifeCycleListenerImpl l : GlobalData.getActivityLifeCycleListeners()) {
            l.onConfigurationChanged(activity, newConfig);
        }
    }
}
