/*
 * A process-wide singleton that holds app identity and environment settings. attachBaseContext is
 * the entry point: it stores the application context, sets isAllIn by looking up a class by name,
 * and records the app id and market. Device and GA ids are loaded lazily through IDUtil and
 * cached. getGaId and setGaId use the stored context, so they depend on setContext having run
 * first.
 */
package com.kwai.baseapi;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.baseapi.util.IDUtil;

public class AppManager {

    private static final String TAG = "All_" + "AppManager";
    private static final String ALLIN_IMPL_NAME = "com.kwai.opensdk.AllInSDKClientImpl";
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly built instance.
     */
    private static volatile AppManager instance = null;
    /**
     * 是否是融合项目
     */
    private volatile boolean isAllIn = true;
    private String appId;
    private String publishAppMarket;
    private Context mContext;
    private String channel;
    private String deviceId;
    private String gaId;
    private boolean isOverseaEnv;
    private String overseaEnv;

    public static AppManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed it from each creating one.
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    private AppManager() {
    }

    public void setContext(Application pContext) {
        // Prefers the application-wide context, so the stored reference does not depend on a
        // shorter-lived one, and falls back to the argument when that returns null.
        mContext = pContext.getApplicationContext() != null ? pContext.getApplicationContext() : pContext;
    }

    public Context getContext() {
        return mContext;
    }

    public void attachBaseContext(Application pContext, String appId, String publishAppMarket) {
        setContext(pContext);
        checkAllIn();
        this.appId = appId;
        this.publishAppMarket = publishAppMarket;
    }

    private void checkAllIn() {
        try {
            // Only whether the class can be found matters; until this check runs, isAllIn keeps
            // its default of true.
            Class.forName(ALLIN_IMPL_NAME);
            isAllIn = true;
        } catch (ClassNotFoundException e) {
            isAllIn = false;
            e.printStackTrace();
        }
        Log.e(TAG, "当前项目是否是融合项目：" + isAllIn);
    }

    public boolean isAllIn() {
        return isAllIn;
    }

    public String getAppType() {
        if (isAllIn()) {
            return "Allin";
        } else {
            return "GAd";
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getPublishAppMarket() {
        return publishAppMarket;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String pChannel) {
        channel = pChannel;
    }

    public String getDeviceId(Context context) {
        // Caches after the first non-empty lookup; an empty result is retried on the next call
        // rather than cached.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = IDUtil.getDeviceId(context);
        }
        return deviceId;
    }

    public void setGaId(String gaId) {
        this.gaId = gaId;
        // Null or empty ids still overwrite the cached value but are not saved, so the next
        // getGaId reloads the id from IDUtil.
        if (!TextUtils.isEmpty(gaId)) {
            IDUtil.saveGaId(mContext, gaId);
        }
    }

    public String getGaId() {
        if (TextUtils.isEmpty(gaId)) {
            gaId = IDUtil.getGaId(mContext);
        }
        return gaId;
    }

    public boolean isOverseaEnv() {
        return isOverseaEnv;
    }

    public void setIsOverseaEnv(boolean isOverseaEnv) {
        this.isOverseaEnv = isOverseaEnv;
    }

    public void setOverseaEnv(String overseaEnv) {
        this.overseaEnv = overseaEnv;
    }

    public String getOverseaEnv() {
        return this.overseaEnv;
    }
}
