/*
 * Stand-in for the native KwaiPlayer's live builder: collects the live settings and builds a
 * KwaiMediaPlayer stand-in that keeps them.
 */
package com.kwai.video.player.kwai_player;

import android.content.Context;

import com.kwai.player.KwaiPlayerConfig;
import com.kwai.video.player.IKwaiMediaPlayer;

public class KwaiPlayerLiveBuilder {
    final Context context;
    float bufferTimeMaxSec;
    String configJson;
    boolean asyncStreamOpen;
    boolean useAlignedPts;
    boolean startOnPrepared;
    boolean isVR;
    int stereoType;
    int interactiveMode;
    boolean useNativeCache;
    boolean isLiveManifest;
    int adaptiveNetType;
    KwaiPlayerConfig playerConfig;
    String hevcDecoderName;
    int startPlayBlockBufferMs;
    int startPlayBlockBufferMaxMs;

    public KwaiPlayerLiveBuilder(Context context) {
        this.context = context;
    }

    public KwaiPlayerLiveBuilder setBufferTimeMaxSec(float sec) {
        bufferTimeMaxSec = sec;
        return this;
    }

    public KwaiPlayerLiveBuilder setConfigJson(String json) {
        configJson = json;
        return this;
    }

    public KwaiPlayerLiveBuilder setAsyncStreamOpen(boolean enable) {
        asyncStreamOpen = enable;
        return this;
    }

    public KwaiPlayerLiveBuilder setUseAlignedPts(boolean use) {
        useAlignedPts = use;
        return this;
    }

    public KwaiPlayerLiveBuilder setStartOnPrepared(boolean start) {
        startOnPrepared = start;
        return this;
    }

    public KwaiPlayerLiveBuilder setIsVR(boolean vr) {
        isVR = vr;
        return this;
    }

    public KwaiPlayerLiveBuilder setStereoType(int type) {
        stereoType = type;
        return this;
    }

    public KwaiPlayerLiveBuilder setInteractiveMode(int mode) {
        interactiveMode = mode;
        return this;
    }

    public KwaiPlayerLiveBuilder setUseNatvieCache(boolean use) {
        useNativeCache = use;
        return this;
    }

    public KwaiPlayerLiveBuilder setIsLiveManifest(boolean manifest) {
        isLiveManifest = manifest;
        return this;
    }

    public KwaiPlayerLiveBuilder setAdaptiveNetType(int netType) {
        adaptiveNetType = netType;
        return this;
    }

    public KwaiPlayerLiveBuilder setKwaiPlayerConfig(KwaiPlayerConfig config) {
        playerConfig = config;
        return this;
    }

    public KwaiPlayerLiveBuilder setHevcDcoderName(String name) {
        hevcDecoderName = name;
        return this;
    }

    public KwaiPlayerLiveBuilder setStartPlayBlockBufferMs(int ms, int maxMs) {
        startPlayBlockBufferMs = ms;
        startPlayBlockBufferMaxMs = maxMs;
        return this;
    }

    public IKwaiMediaPlayer build() {
        return new KwaiMediaPlayer(this);
    }
}
