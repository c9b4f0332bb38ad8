/*
 * Thread pools of the SDK with named threads ("name-1", "name-2", ...).
 */
package com.kwai.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Async {

    /**
     * Builds a pool whose core and maximum size are both threads, over an unbounded
     * LinkedBlockingQueue, so extra tasks wait in the queue instead of spawning more threads or
     * being rejected.
     */
    public static ExecutorService newFixedThreadPoolExecutor(final String name, int threads) {
        // Each pool has its own counter, so each pool numbers its threads from 1: a pool named io
        // gets io-1, io-2 and so on.
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                        // Daemon threads don't keep the JVM alive on their own.
                        t.setDaemon(true);
                        return t;
                    }
                });
        // Lets even core threads end after 60 idle seconds; without this the keep-alive would
        // never apply, since core equals maximum.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
