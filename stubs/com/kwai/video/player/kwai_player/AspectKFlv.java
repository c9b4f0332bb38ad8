/*
 * Stand-in for the native KwaiPlayer's live-FLV aspect: keeps the adaptive-switch config JSON the
 * player gets in manifest mode.
 */
package com.kwai.video.player.kwai_player;

public class AspectKFlv {
    private volatile String liveAdaptiveConfig;

    public void setLiveAdaptiveConfig(String config) {
        liveAdaptiveConfig = config;
    }

    String getLiveAdaptiveConfig() {
        return liveAdaptiveConfig;
    }
}
