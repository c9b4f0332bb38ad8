/*
 * Queue of upload tasks and the timer that delivers them. Tasks come in through appendTask; the
 * timer hands the oldest one to the registered listener, and when the queue is empty it asks
 * BaseConfigurator for the server's tasks first. The listener pauses the timer while it uploads
 * and starts it again when done. The first check runs one interval after the timer starts; a task
 * appended while the timer runs is delivered at once.
 */
package com.kwai.logger.internal;

import com.kwai.logger.BaseConfigurator;
import com.kwai.logger.model.ObiwanConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class LogDispatcher {
    private static final long CHECK_INTERVAL_MS = 5 * 60 * 1000;
    private static final LogDispatcher INSTANCE = new LogDispatcher();

    private final Deque<ObiwanConfig.Task> mTasks = new ArrayDeque<>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "log-dispatcher");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> mTick;
    private Consumer<ObiwanConfig.Task> mListener;

    private LogDispatcher() {
    }

    public static LogDispatcher get() {
        return INSTANCE;
    }

    /** Queues the task unless one with the same id is already waiting. */
    public synchronized void appendTask(ObiwanConfig.Task task) {
        for (ObiwanConfig.Task queued : mTasks) {
            if (queued.taskId.equals(task.taskId)) {
                return;
            }
        }
        mTasks.add(task);
        if (mTick != null) {
            mTimer.execute(this::dispatch);
        }
    }

    public synchronized void registerListener(Consumer<ObiwanConfig.Task> listener) {
        mListener = listener;
        startTimer();
    }

    public synchronized void startTimer() {
        if (mTick == null) {
            mTick = mTimer.scheduleWithFixedDelay(this::check, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS,
                    TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void pauseTimer() {
        if (mTick != null) {
            mTick.cancel(false);
            mTick = null;
        }
    }

    private void check() {
        boolean empty;
        synchronized (this) {
            empty = mTasks.isEmpty();
        }
        if (empty) {
            BaseConfigurator.refresh();
        }
        dispatch();
    }

    /** Hands the oldest task to the listener, if the timer still runs. */
    private void dispatch() {
        ObiwanConfig.Task task;
        Consumer<ObiwanConfig.Task> listener;
        synchronized (this) {
            if (mTick == null || mListener == null) {
                return;
            }
            task = mTasks.poll();
            listener = mListener;
        }
        if (task != null) {
            listener.accept(task);
        }
    }
}
