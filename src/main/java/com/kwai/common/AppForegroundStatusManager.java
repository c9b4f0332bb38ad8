/*
 * Tells registered listeners when the app comes to the foreground or goes to the background, with
 * the number of live activities and the process launch time (fed by ActivityLifeCycleManager).
 */
package com.kwai.common;

import android.app.Activity;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one foreground flag and a list of listeners for the whole process.
 * notifyForegroundChanged, which is package-private, stores the new flag first and then calls
 * every registered listener synchronously, in registration order, on the caller's thread. Each
 * listener gets the live page count, the activity and a launch time that is computed once when the
 * class loads. Listeners can be added but this class offers no way to remove them.
 */
public class AppForegroundStatusManager {

    public interface AppForegroundChangeListener {
        void onForegroundChanged(boolean isFrontground, int alivePageCount, long processLaunchTime, Activity activity);
    }

    private static final AppForegroundStatusManager INSTANCE = new AppForegroundStatusManager();

    private final List<AppForegroundChangeListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Wall-clock now minus time since boot gives the wall-clock moment of boot, and adding the
     * process start's elapsed time turns that into the process start in epoch milliseconds; e.g.
     * now 1,000,000, elapsed 300,000 and start 250,000 give 950,000.
     */
    private final long mLaunchTime = System.currentTimeMillis() - SystemClock.elapsedRealtime() + android.os.Process.getStartElapsedRealtime();
    /**
     * Stays false until the first notification arrives.
     */
    private boolean mForeground;

    public static AppForegroundStatusManager getInstance() {
        return INSTANCE;
    }

    public void registerForegroundChangeListener(AppForegroundChangeListener listener) {
        // Null and duplicate listeners are ignored. The copy-on-write list means a listener added
        // during a notification is not called in that round.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isForeground() {
        return mForeground;
    }

    void notifyForegroundChanged(boolean foreground, int alivePageCount, Activity activity) {
        mForeground = foreground;
        for (AppForegroundChangeListener l : mListeners) {
            l.onForegroundChanged(foreground, alivePageCount, mLaunchTime, activity);
        }
    }
}
