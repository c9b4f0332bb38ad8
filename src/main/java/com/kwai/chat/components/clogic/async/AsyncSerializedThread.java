/*
 * Runs AsyncSerializedTasks one after another on one thread, in the order posted. A task with a
 * positive maximum wait that waited longer than that in the queue is dropped instead of run.
 */
package com.kwai.chat.components.clogic.async;

import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncSerializedThread {
    private final ExecutorService executor;

    public AsyncSerializedThread(final String name) {
        executor = Executors.newSingleThreadExecutor(r -> new Thread(r, name));
    }

    public void post(final AsyncSerializedTask task) {
        task.setStartWait(SystemClock.elapsedRealtime());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int maxWait = task.getMaxWaitTime();
                if (maxWait > 0 && SystemClock.elapsedRealtime() - task.getStartWait() > maxWait) {
                    return;
                }
                task.run();
            }
        });
    }
}
