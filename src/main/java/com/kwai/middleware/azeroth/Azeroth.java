/*
 * Entry of the middleware base: the host app initialises it once with its context and common
 * params; the SDKs above it (Yoda, face verification, the log and player kits) read the context
 * and params, build API requesters, register their versions and read remote config through it.
 */
package com.kwai.middleware.azeroth;

import android.content.Context;

import com.kwai.middleware.azeroth.configs.ConfigManager;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.azeroth.network.AzerothApiRequester;
import com.kwai.middleware.azeroth.upgrade.UpgradeChecker;

import okhttp3.OkHttpClient;

public class Azeroth {

    private Context mContext;
    private InitCommonParams mCommonParams;
    private OkHttpClient mHttpClient;
    private final UpgradeChecker mUpgradeChecker = new UpgradeChecker();
    private final ConfigManager mConfigManager = new ConfigManager();

    private static class Holder {
        static final Azeroth INSTANCE = new Azeroth();
    }

    public static Azeroth get() {
        return Holder.INSTANCE;
    }

    /** Stores the application context and params, then fetches the remote config. */
    public Azeroth init(Context context, InitCommonParams commonParams) {
        mContext = context.getApplicationContext();
        mCommonParams = commonParams;
        mConfigManager.requestConfig();
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public InitCommonParams getCommonParams() {
        return mCommonParams;
    }

    public boolean isDebugMode() {
        return mCommonParams != null && mCommonParams.isDebugMode();
    }

    public UpgradeChecker getUpgradeChecker() {
        return mUpgradeChecker;
    }

    public ConfigManager getConfigManager() {
        return mConfigManager;
    }

    public AzerothApiRequester.Builder newApiRequesterBuilder(String sdkName) {
        return new AzerothApiRequester.Builder(sdkName);
    }

    /** One OkHttp client for all requesters, made on first use. */
    public synchronized OkHttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient();
        }
        return mHttpClient;
    }
}
