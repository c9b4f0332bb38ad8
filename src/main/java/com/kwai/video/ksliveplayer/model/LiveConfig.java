/*
 * The live player's remote config (Azeroth key "ksliveplayer", JSON parsed by Gson): player
 * buffering, the native cache for manifest and URL sources, start-up blocking buffer, Hodor's
 * settings and the state machine's AdaptiveConfig.
 */
package com.kwai.video.ksliveplayer.model;

public class LiveConfig {
    public AdaptiveConfig adaptiveConfig;
    public String hodorKlpConfig;
    public float bufferTimeMaxSec = 10f;
    public String configJson;
    public boolean asyncStreamOpen;
    public boolean useAlignedPts;
    public boolean useNativeCacheForManifest;
    public boolean useNativeCacheForUrl;
    public boolean enableStartPlayBlockBuffer;
    public int startPlayBlockBufferMs;
    public int startPlayBlockBufferMaxMs;
    public int cacheReadTimeoutMs = 10000;
    public int cacheConnectTimeoutMs = 10000;
    public int cacheUpstreamType;
    public int hodorTaskRetryType;

    public boolean isAsyncStreamOpen() {
        return asyncStreamOpen;
    }
}
