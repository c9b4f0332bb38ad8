/*
 * The log server's config reply: the upload tasks it has for this app (tasks whose files it has
 * not received yet).
 */
package com.kwai.logger.model;

import java.util.ArrayList;
import java.util.List;

public class ObiwanConfig {
    public final List<Task> tasks = new ArrayList<>();

    /** One upload the server asks for. */
    public static class Task {
        public final String taskId;
        public final String extraInfo;

        public Task(String taskId, String extraInfo) {
            this.taskId = taskId;
            this.extraInfo = extraInfo;
        }
    }
}
