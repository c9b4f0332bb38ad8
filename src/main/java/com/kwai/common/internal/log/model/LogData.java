/*
 * One log element for the SDK's report channel: an action name and its detail text, built with
 * createElementBuilder().action(..).detail(..).build().
 */
package com.kwai.common.internal.log.model;

/**
 * An immutable element whose action and detail are copied from the builder. Its timestamp is taken
 * when build() is called, not when the builder is created. build() does not check its fields, so
 * either value can be null.
 */
public class LogData {

    private final String action;
    private final String detail;
    private final long time;

    private LogData(String action, String detail) {
        this.action = action;
        this.detail = detail;
        // Wall-clock milliseconds at build time.
        this.time = System.currentTimeMillis();
    }

    public String getAction() {
        return action;
    }

    public String getDetail() {
        return detail;
    }

    public long getTime() {
        return time;
    }

    public static Builder createElementBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String action;
        private String detail;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder detail(String detail) {
            this.detail = detail;
            return this;
        }

        /**
         * The builder keeps its fields after build, so it can be reused. Each call makes a new
         * element with a fresh timestamp.
         */
        public LogData build() {
            return new LogData(action, detail);
        }
    }
}
