/*
 * Playback milestones of MyVideoView for whoever embeds it: prepared, finished, a load that
 * failed on every URL, and the first frame drawn.
 */
package com.kwai.sdk.liveroom.ui.videoview;

public interface IVideoViewRanderListener {
    void onPrepared();

    void onCompletion();

    void onLoadError();

    void onFirstFrameRanderSuccess();
}
