/*
 * AspectAwesomeCache whose every cache, P2SP, Hodor, timeout, speed and listener setter accepts
 * its argument and discards it, while release does nothing. Any code holding this object can call
 * the full configuration sequence without side effects, and no setting changes later download or
 * cache behaviour. The only state kept is the system player given to the constructor.
 */
package com.kwai.video.player.kwai_player;

import com.kwai.video.cache.AwesomeCacheCallback;
import com.kwai.video.cache.CacheSessionListener;

public class DummyAspectAwesomeCache implements AspectAwesomeCache {

    private final KwaiSystemMediaPlayer mSysPlayer;

    public DummyAspectAwesomeCache(KwaiSystemMediaPlayer mSysPlayer) {
        this.mSysPlayer = mSysPlayer;
    }

    /**
     * Ignored, like every setter below; a later call never overrides an earlier one because
     * nothing is stored.
     */
    @Override
    public void setDataSourceSeekReopenThresholdKB(int dataSourceSeekReopenThresholdKB) {

    }

    @Override
    public void setCacheKey(String id) {

    }

    @Override
    public void setVodP2spOnThreshold(int vodP2spOnThreshold) {

    }

    @Override
    public void setVodP2spOffThreshold(int vodP2spOffThreshold) {

    }

    /**
     * Disabling P2SP is also a no-op, so it cannot be told apart from never configuring P2SP.
     */
    @Override
    public void setVodP2spDisable() {

    }

    @Override
    public void setVodP2spPolicy(String policy) {

    }

    @Override
    public void setVodP2spTaskMaxSize(int maxSize) {

    }

    @Override
    public void setVodP2spHoleIgnoreSpeedcal(boolean ignore) {

    }

    @Override
    public void setVodP2spCdnRequestInitialSize(int size) {

    }

    @Override
    public void setVodP2spCdnRequestMaxSize(int size) {

    }

    @Override
    public void setVodP2spTaskTimeout(int timeoutMs) {

    }

    @Override
    public void setHodorTaskRetryType(int mode) {

    }

    @Override
    public void setEnableRetryForForbiddenError(boolean enableRetryForForbiddenError) {

    }

    @Override
    public void setCacheMode(int cacheMode) {

    }

    @Override
    public void setMaxSpeedKbps(int kbps) {

    }

    @Override
    public void setCacheDownloadConnectTimeoutMs(int cacheDownloadConnectTimeoutMs) {

    }

    @Override
    public void setCacheDownloadReadTimeoutMs(int cacheDownloadReadTimeoutMs) {

    }

    @Override
    public void setCacheProgressCallbackIntervalMs(int ms) {

    }

    @Override
    public void setCacheSocketBufferSizeKb(int cacheSocketBufferSizeKb) {

    }

    @Override
    public void setAegonMTRequestDelayTime(int aegonMTRequestDelayTime) {

    }

    @Override
    public void setBufferedDataSourceSizeKB(int sizeKb) {

    }

    @Override
    public void setCacheUpstreamType(int type) {

    }

    /**
     * The callback is not retained, so no cache progress or error events will ever reach it
     * through this object.
     */
    @Override
    public void setAwesomeCacheCallback(AwesomeCacheCallback callback) {

    }

    /**
     * The listener is not retained either, so cache session events are never delivered from here.
     */
    @Override
    public void setCacheSessionListener(CacheSessionListener listener) {

    }

    @Override
    public void setEnableHodorDownloadDebug(boolean enableHodorDownloadDebug) {

    }

    @Override
    public void setLiveP2spUseCronet(boolean use) {

    }

    @Override
    public void setLiveP2spSwitchOnBufferThresholdMs(int thresholdMs) {

    }

    @Override
    public void setLiveP2spSwitchOnBufferHoldThresholdMs(int thresholdMs) {

    }

    @Override
    public void setLiveP2spSwitchOffBufferThresholdMs(int thresholdMs) {

    }

    @Override
    public void setLiveP2spSwitchMaxCount(int maxCount) {

    }

    @Override
    public void setLiveP2spSwitchLagThresholdMs(int thresholdMs) {

    }

    @Override
    public void setLiveP2spSwitchCooldownMs(int cooldownMs) {

    }

    /**
     * Nothing to free, because no buffers, tasks or listeners are held; calling it any number of
     * times has no effect.
     */
    @Override
    public void release() {
    }
}
