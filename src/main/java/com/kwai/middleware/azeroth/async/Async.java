/*
 * Background execution shared by the middleware SDKs: one cached pool for submitted work, and
 * named fixed-size pools for callers that want their own.
 */
package com.kwai.middleware.azeroth.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Async {

    private static final ExecutorService SHARED = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS, new SynchronousQueue<>(), factory("azeroth-async"));

    private Async() {
    }

    public static Future<?> submit(Runnable runnable) {
        return SHARED.submit(runnable);
    }

    /** A pool of nThreads threads named after name; idle threads end after 60 s. */
    public static ThreadPoolExecutor newFixedThreadPoolExecutor(String name, int nThreads) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(nThreads, nThreads, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
