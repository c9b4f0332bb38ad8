/*
 * Turns the log server's config into upload tasks: init names who receives the tasks, and
 * refresh fetches the config and hands each task in it over, in the server's order.
 */
package com.kwai.logger;

import android.util.Log;

import com.kwai.logger.http.ObiwanApiService;
import com.kwai.logger.model.ObiwanConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.function.Consumer;

public final class BaseConfigurator {
    private static final String TAG = "BaseConfigurator";
    private static final String PATH_CONFIG = "/rest/zt/obiwan/config";

    private static volatile Consumer<ObiwanConfig.Task> sTaskConsumer;

    private BaseConfigurator() {
    }

    public static void init(Consumer<ObiwanConfig.Task> taskConsumer) {
        sTaskConsumer = taskConsumer;
    }

    /** Blocks on the request; a failed request delivers nothing. */
    public static void refresh() {
        Consumer<ObiwanConfig.Task> consumer = sTaskConsumer;
        if (consumer == null) {
            return;
        }
        ObiwanConfig config;
        try {
            config = parse(ObiwanApiService.get().post(PATH_CONFIG, Collections.emptyMap()));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "config request failed", e);
            return;
        }
        for (ObiwanConfig.Task task : config.tasks) {
            consumer.accept(task);
        }
    }

    private static ObiwanConfig parse(JSONObject json) throws JSONException {
        ObiwanConfig config = new ObiwanConfig();
        JSONArray tasks = json.optJSONArray("tasks");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            config.tasks.add(new ObiwanConfig.Task(task.getString("taskId"), task.optString("extraInfo")));
        }
        return config;
    }
}
