/*
 * Stand-in for the native KwaiPlayer's own cache aspect: keeps each setting by name; the player
 * stand-in reads the cache mode, timeouts and callback when it opens its source.
 */
package com.kwai.video.player.kwai_player;

import com.kwai.video.cache.AwesomeCacheCallback;
import com.kwai.video.cache.CacheSessionListener;

import java.util.HashMap;
import java.util.Map;

class KwaiAspectAwesomeCache implements AspectAwesomeCache {
    private final Map<String, Object> settings = new HashMap<String, Object>();

    synchronized Object get(String name) {
        return settings.get(name);
    }

    synchronized int getInt(String name, int fallback) {
        Object v = settings.get(name);
        return v instanceof Integer ? (Integer) v : fallback;
    }

    private synchronized void put(String name, Object value) {
        settings.put(name, value);
    }

    @Override
    public void setDataSourceSeekReopenThresholdKB(int dataSourceSeekReopenThresholdKB) {
        put("dataSourceSeekReopenThresholdKB", dataSourceSeekReopenThresholdKB);
    }

    @Override
    public void setCacheKey(String id) {
        put("cacheKey", id);
    }

    @Override
    public void setVodP2spOnThreshold(int vodP2spOnThreshold) {
        put("vodP2spOnThreshold", vodP2spOnThreshold);
    }

    @Override
    public void setVodP2spOffThreshold(int vodP2spOffThreshold) {
        put("vodP2spOffThreshold", vodP2spOffThreshold);
    }

    @Override
    public void setVodP2spDisable() {
        put("vodP2spDisable", Boolean.TRUE);
    }

    @Override
    public void setVodP2spPolicy(String policy) {
        put("vodP2spPolicy", policy);
    }

    @Override
    public void setVodP2spTaskMaxSize(int maxSize) {
        put("vodP2spTaskMaxSize", maxSize);
    }

    @Override
    public void setVodP2spHoleIgnoreSpeedcal(boolean ignore) {
        put("vodP2spHoleIgnoreSpeedcal", ignore);
    }

    @Override
    public void setVodP2spCdnRequestInitialSize(int size) {
        put("vodP2spCdnRequestInitialSize", size);
    }

    @Override
    public void setVodP2spCdnRequestMaxSize(int size) {
        put("vodP2spCdnRequestMaxSize", size);
    }

    @Override
    public void setVodP2spTaskTimeout(int timeoutMs) {
        put("vodP2spTaskTimeout", timeoutMs);
    }

    @Override
    public void setHodorTaskRetryType(int mode) {
        put("hodorTaskRetryType", mode);
    }

    @Override
    public void setEnableRetryForForbiddenError(boolean enableRetryForForbiddenError) {
        put("enableRetryForForbiddenError", enableRetryForForbiddenError);
    }

    @Override
    public void setCacheMode(int cacheMode) {
        put("cacheMode", cacheMode);
    }

    @Override
    public void setMaxSpeedKbps(int kbps) {
        put("maxSpeedKbps", kbps);
    }

    @Override
    public void setCacheDownloadConnectTimeoutMs(int cacheDownloadConnectTimeoutMs) {
        put("cacheDownloadConnectTimeoutMs", cacheDownloadConnectTimeoutMs);
    }

    @Override
    public void setCacheDownloadReadTimeoutMs(int cacheDownloadReadTimeoutMs) {
        put("cacheDownloadReadTimeoutMs", cacheDownloadReadTimeoutMs);
    }

    @Override
    public void setCacheProgressCallbackIntervalMs(int ms) {
        put("cacheProgressCallbackIntervalMs", ms);
    }

    @Override
    public void setCacheSocketBufferSizeKb(int cacheSocketBufferSizeKb) {
        put("cacheSocketBufferSizeKb", cacheSocketBufferSizeKb);
    }

    @Override
    public void setAegonMTRequestDelayTime(int aegonMTRequestDelayTime) {
        put("aegonMTRequestDelayTime", aegonMTRequestDelayTime);
    }

    @Override
    public void setBufferedDataSourceSizeKB(int sizeKb) {
        put("bufferedDataSourceSizeKB", sizeKb);
    }

    @Override
    public void setCacheUpstreamType(int type) {
        put("cacheUpstreamType", type);
    }

    @Override
    public void setAwesomeCacheCallback(AwesomeCacheCallback callback) {
        put("awesomeCacheCallback", callback);
    }

    @Override
    public void setCacheSessionListener(CacheSessionListener listener) {
        put("cacheSessionListener", listener);
    }

    @Override
    public void setEnableHodorDownloadDebug(boolean enableHodorDownloadDebug) {
        put("enableHodorDownloadDebug", enableHodorDownloadDebug);
    }

    @Override
    public void setLiveP2spUseCronet(boolean use) {
        put("liveP2spUseCronet", use);
    }

    @Override
    public void setLiveP2spSwitchOnBufferThresholdMs(int thresholdMs) {
        put("liveP2spSwitchOnBufferThresholdMs", thresholdMs);
    }

    @Override
    public void setLiveP2spSwitchOnBufferHoldThresholdMs(int thresholdMs) {
        put("liveP2spSwitchOnBufferHoldThresholdMs", thresholdMs);
    }

    @Override
    public void setLiveP2spSwitchOffBufferThresholdMs(int thresholdMs) {
        put("liveP2spSwitchOffBufferThresholdMs", thresholdMs);
    }

    @Override
    public void setLiveP2spSwitchMaxCount(int maxCount) {
        put("liveP2spSwitchMaxCount", maxCount);
    }

    @Override
    public void setLiveP2spSwitchLagThresholdMs(int thresholdMs) {
        put("liveP2spSwitchLagThresholdMs", thresholdMs);
    }

    @Override
    public void setLiveP2spSwitchCooldownMs(int cooldownMs) {
        put("liveP2spSwitchCooldownMs", cooldownMs);
    }

    @Override
    public synchronized void release() {
        settings.clear();
    }
}
