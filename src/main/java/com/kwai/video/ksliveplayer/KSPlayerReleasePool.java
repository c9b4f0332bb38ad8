/*
 * Releases players off the caller's thread, one after another, so a native release that waits for
 * its threads never blocks the UI.
 */
package com.kwai.video.ksliveplayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class KSPlayerReleasePool {
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "KSPlayerReleasePool");
            t.setDaemon(true);
            return t;
        }
    });

    public static void submit(Runnable r) {
        POOL.execute(r);
    }
}
