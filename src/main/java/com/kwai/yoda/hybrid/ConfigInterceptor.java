/*
 * Adjusts a launch model before its page loads; Yoda.initConfig installs the default chain
 * (business config, then url params), applied in the order added.
 */
package com.kwai.yoda.hybrid;

import com.kwai.yoda.model.LaunchModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ConfigInterceptor {

    private static final List<ConfigInterceptor> INTERCEPTORS = new CopyOnWriteArrayList<>();

    public static void init() {
        INTERCEPTORS.clear();
    }

    public static void add(ConfigInterceptor interceptor) {
        INTERCEPTORS.add(interceptor);
    }

    public static void apply(LaunchModel launchModel) {
        for (ConfigInterceptor interceptor : INTERCEPTORS) {
            interceptor.intercept(launchModel);
        }
    }

    protected abstract void intercept(LaunchModel launchModel);
}
