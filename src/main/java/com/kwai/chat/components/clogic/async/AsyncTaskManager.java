/*
 * Runs delayed work of the chat components on one background thread. A MyScheduledRunnable can be
 * scheduled again after being removed, so repeated triggers collapse into one delayed run.
 */
package com.kwai.chat.components.clogic.async;

import android.os.Handler;
import android.os.HandlerThread;

public class AsyncTaskManager {
    private static Handler sHandler;

    public abstract static class MyScheduledRunnable implements Runnable {
        @Override
        public final void run() {
            scheduledRun();
        }

        public abstract void scheduledRun();
    }

    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("chat-async-schedule");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void schedule(MyScheduledRunnable runnable, long delayMs) {
        handler().postDelayed(runnable, delayMs);
    }

    public static void removeScheduleRunnable(MyScheduledRunnable runnable) {
        handler().removeCallbacks(runnable);
    }
}
