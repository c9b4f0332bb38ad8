/*
 * The game's Application base. attachBaseContext stores the context for the SDK (GlobalData) and
 * gives AppManager the app id and channel. onCreate tracks the activities, installs the privacy
 * consent request, hands the application to the JSON bridge, registers the middleware set-up
 * (AzerothInit), creates the SDK's modules through PluginsManager and calls their onAppCreate,
 * then, in the main process, starts the tasks: app start, and the config sync that ends in
 * onConfigSync. Configuration changes reach the SDK views; terminate ends the modules'
 * tracking.
 */
package com.kwai.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.kwai.baseapi.AppManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.internal.task.AzerothInit;

public class AllInApplication extends Application {

    private static final String TAG = "AllInApplication";
    /** The JSON bridge of the allin modules, handed the application when it is in the app. */
    private static final String BRIDGE_CLASS = "com.kwai.opensdk.allin.gamebridge.AllinBridge";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        GlobalData.setContext(this);
        AppManager.getInstance().attachBaseContext(this, DataUtil.getAppId(), DataUtil.getChannel());
        AppManager.getInstance().setChannel(DataUtil.getChannel());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KwaiGameConstant.DEBUG = Boolean.valueOf(DataUtil.getSDKConfig("kwai_debug", "false"));
        ActivityLifeCycleManager.getInstance().register(this);
        PermissionRemindManager.getInstance().init();
        setBridgeApplication();
        AzerothInit.register(this);
        PluginsManager.getInstance().createPlugins();
        for (IPlugin plugin : PluginsManager.getInstance().getPlugins()) {
            plugin.onAppCreate(this);
        }
        if (AllInSdkUtil.isMainProcess(this)) {
            TaskDespatchManager.dispatchAppStartMainProcess();
            ConfigTask.start();
        }
    }

    private void setBridgeApplication() {
        try {
            Class<?> bridge = Class.forName(BRIDGE_CLASS);
            Object instance = bridge.getMethod("getInstance").invoke(null);
            bridge.getMethod("setApplication", Application.class).invoke(instance, this);
        } catch (ClassNotFoundException e) {
            Flog.d(TAG, "no game bridge in this app");
        } catch (Exception e) {
            Flog.e(TAG, "game bridge setApplication failed: " + e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityLifeCycleManager.getInstance().dispatchConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        super.onTerminate();
    }
}
