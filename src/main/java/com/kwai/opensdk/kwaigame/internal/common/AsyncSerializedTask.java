/*
 * Base class for a task body that also carries two values read and written by package code: a
 * maximum wait, where -1 (the default) means no timeout, and the time the wait began.
 */
package com.kwai.opensdk.kwaigame.internal.common;

public abstract class AsyncSerializedTask {
    private int maxWaitTime = -1; //ms
    /**
     * Set only through the package-private setter. The no-argument constructor leaves it at 0.
     */
    private long startWait;

    public abstract void run();

    int getMaxWaitTime() {
        return maxWaitTime;
    }

    long getStartWait() {
        return startWait;
    }

    void setMaxWaitTime(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    void setStartWait(long startWait) {
        this.startWait = startWait;
    }

    /**
     * @param maxWait 最大等待时间，ms 为单位，-1表示无超时(默认)。
     */
    public AsyncSerializedTask(int maxWait) {
        maxWaitTime = maxWait;
    }

    public AsyncSerializedTask() {
    }
}
