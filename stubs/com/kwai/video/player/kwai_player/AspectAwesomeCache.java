/*
 * Stand-in for the native KwaiPlayer's cache aspect (AwesomeCache settings of one player). The
 * interface lists every cache, P2SP and Hodor setting the player takes.
 */
package com.kwai.video.player.kwai_player;

import com.kwai.video.cache.AwesomeCacheCallback;
import com.kwai.video.cache.CacheSessionListener;

public interface AspectAwesomeCache {
    void setDataSourceSeekReopenThresholdKB(int dataSourceSeekReopenThresholdKB);

    void setCacheKey(String id);

    void setVodP2spOnThreshold(int vodP2spOnThreshold);

    void setVodP2spOffThreshold(int vodP2spOffThreshold);

    void setVodP2spDisable();

    void setVodP2spPolicy(String policy);

    void setVodP2spTaskMaxSize(int maxSize);

    void setVodP2spHoleIgnoreSpeedcal(boolean ignore);

    void setVodP2spCdnRequestInitialSize(int size);

    void setVodP2spCdnRequestMaxSize(int size);

    void setVodP2spTaskTimeout(int timeoutMs);

    void setHodorTaskRetryType(int mode);

    void setEnableRetryForForbiddenError(boolean enableRetryForForbiddenError);

    void setCacheMode(int cacheMode);

    void setMaxSpeedKbps(int kbps);

    void setCacheDownloadConnectTimeoutMs(int cacheDownloadConnectTimeoutMs);

    void setCacheDownloadReadTimeoutMs(int cacheDownloadReadTimeoutMs);

    void setCacheProgressCallbackIntervalMs(int ms);

    void setCacheSocketBufferSizeKb(int cacheSocketBufferSizeKb);

    void setAegonMTRequestDelayTime(int aegonMTRequestDelayTime);

    void setBufferedDataSourceSizeKB(int sizeKb);

    void setCacheUpstreamType(int type);

    void setAwesomeCacheCallback(AwesomeCacheCallback callback);

    void setCacheSessionListener(CacheSessionListener listener);

    void setEnableHodorDownloadDebug(boolean enableHodorDownloadDebug);

    void setLiveP2spUseCronet(boolean use);

    void setLiveP2spSwitchOnBufferThresholdMs(int thresholdMs);

    void setLiveP2spSwitchOnBufferHoldThresholdMs(int thresholdMs);

    void setLiveP2spSwitchOffBufferThresholdMs(int thresholdMs);

    void setLiveP2spSwitchMaxCount(int maxCount);

    void setLiveP2spSwitchLagThresholdMs(int thresholdMs);

    void setLiveP2spSwitchCooldownMs(int cooldownMs);

    void release();
}
