/*
 * An SDK module created by PluginsManager: set up when the app is created, again once an activity
 * exists, and asked whether it is busy (live, voice room, recording) so modules can exclude each
 * other.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Application;

public interface IPlugin {

    void onAppCreate(Application application);

    void onInitWithActivity();

    boolean isRuning();
}
