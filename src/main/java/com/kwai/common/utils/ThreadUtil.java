/*
 * Runs SDK work off the main thread (one shared pool) or posts it to the main thread.
 */
package com.kwai.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void executeUI(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void executeUIDelay(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void removeUI(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }
}
