/*
 * Base class for serialized tasks that carry a maximum wait time and a wait-start timestamp
 * alongside the logic that subclasses supply in run. The class only stores these two values; it
 * does not check them or measure any time itself.
 */
package com.kwai.chat.components.clogic.async;

public abstract class AsyncSerializedTask {
    /**
     * 最大等待时间
     */
    private int maxWaitTime;

    /**
     * 开始等待的时间
     */
    private long startWait;

    public AsyncSerializedTask() {
        // Without an argument the maximum wait starts at -1, and startWait stays 0 until
        // setStartWait is called.
        this.maxWaitTime = -1;
    }

    public AsyncSerializedTask(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    /**
     * 设置最大等待时间
     */
    public void setMaxWaitTime(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    /**
     * 设置开始等待时间
     */
    public void setStartWait(long startWait) {
        this.startWait = startWait;
    }

    /**
     * 获取最大等待时间
     */
    public int getMaxWaitTime() {
        return maxWaitTime;
    }

    /**
     * 获取开始等待时间
     */
    public long getStartWait() {
        return startWait;
    }

    /**
     * 子类实现，真实的逻辑
     */
    public abstract void run();
}
