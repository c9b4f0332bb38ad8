/*
 * Yoda's init config: the bridge config plus the package download client, whether hybrid config
 * requests run, the host lists the app ships (cookie hosts, bridge API allow-list per host), what
 * applies when no list is known, and the offline-package and preload switches the app
 * config turns on or off.
 */
package com.kwai.yoda;

import android.app.Application;

import com.kwai.yoda.util.Supplier;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class YodaInitConfig extends BridgeInitConfig {

    private final OkHttpClient mDownloadHttpClient;
    private final Supplier<Boolean> mHybridRequestEnableSupplier;
    private final Supplier<List<String>> mGlobalCookieHosts;
    private final Supplier<Map<String, List<String>>> mGlobalJsBridgeApiMap;
    private volatile boolean mOfflinePackageEnable;
    private volatile boolean mPreloadWebViewEnable;

    protected YodaInitConfig(Builder builder) {
        super(builder);
        mDownloadHttpClient = builder.mDownloadHttpClient;
        mHybridRequestEnableSupplier = builder.mHybridRequestEnableSupplier;
        mGlobalCookieHosts = builder.mGlobalCookieHosts;
        mGlobalJsBridgeApiMap = builder.mGlobalJsBridgeApiMap;
    }

    public OkHttpClient getDownloadHttpClient() {
        return mDownloadHttpClient;
    }

    /** True unless a supplier says otherwise. */
    public boolean getHybridRequestEnable() {
        Boolean enable = mHybridRequestEnableSupplier == null ? null : mHybridRequestEnableSupplier.get();
        return enable == null || enable;
    }

    public Supplier<List<String>> getGlobalCookieHosts() {
        return mGlobalCookieHosts;
    }

    public Supplier<Map<String, List<String>>> getGlobalJsBridgeApiMap() {
        return mGlobalJsBridgeApiMap;
    }

    /** With no cookie host known, cookies go nowhere. */
    public Collection<String> getDegradeCookieHosts() {
        return Collections.emptyList();
    }

    /** With no bridge host known, the bridge check falls back to the SDK's own host pattern. */
    public Map<String, List<String>> getDegradeJsBridgeApiMap() {
        return null;
    }

    public boolean isOfflinePackageEnable() {
        return mOfflinePackageEnable;
    }

    public void setOfflinePackageEnable(boolean enable) {
        mOfflinePackageEnable = enable;
    }

    public boolean isPreloadWebViewEnable() {
        return mPreloadWebViewEnable;
    }

    public void setPreloadWebViewEnable(boolean enable) {
        mPreloadWebViewEnable = enable;
    }

    public static class Builder extends BridgeInitConfig.Builder {
        private OkHttpClient mDownloadHttpClient;
        private Supplier<Boolean> mHybridRequestEnableSupplier;
        private Supplier<List<String>> mGlobalCookieHosts = Collections::emptyList;
        private Supplier<Map<String, List<String>>> mGlobalJsBridgeApiMap = Collections::emptyMap;

        public Builder(Application application) {
            super(application);
        }

        public Builder setDownloadHttpClient(OkHttpClient client) {
            mDownloadHttpClient = client;
            return this;
        }

        public Builder setHybridRequestEnableSupplier(Supplier<Boolean> supplier) {
            mHybridRequestEnableSupplier = supplier;
            return this;
        }

        public Builder setGlobalCookieHostList(Supplier<List<String>> supplier) {
            mGlobalCookieHosts = supplier;
            return this;
        }

        public Builder setGlobalJsBridgeApiMap(Supplier<Map<String, List<String>>> supplier) {
            mGlobalJsBridgeApiMap = supplier;
            return this;
        }

        @Override
        public YodaInitConfig build() {
            return new YodaInitConfig(this);
        }
    }
}
