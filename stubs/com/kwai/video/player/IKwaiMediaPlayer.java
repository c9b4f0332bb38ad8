/*
 * Stand-in for the native KwaiPlayer's interface: the live-stream extras (QoS timer, wall clock,
 * manifest switching, cache aspects, statistics) over IMediaPlayer.
 */
package com.kwai.video.player;

import com.kwai.player.KwaiPlayerConfig;
import com.kwai.player.debuginfo.model.KwaiPlayerDebugInfo;
import com.kwai.video.player.kwai_player.AspectAwesomeCache;
import com.kwai.video.player.kwai_player.AspectKFlv;

import org.json.JSONObject;

public interface IKwaiMediaPlayer extends IMediaPlayer {

    void releaseAsync();

    void shutdownWaitStop();

    void setOnLiveEventListener(OnLiveEventListener listener);

    void setOnLiveVoiceCommentListener(OnLiveVoiceCommentListener listener);

    void setOnLiveInterActiveListener(OnLiveInterActiveListener listener);

    void setLiveOnQosStatListener(OnQosStatListener listener);

    void setAppQosStatJson(JSONObject json);

    void startLiveStatTimer(KwaiPlayerConfig config);

    void stopLiveStatTimerImmediately();

    void updateCurrentWallClock(long currentMs);

    void setLiveManifestSwitchMode(int mode);

    AspectAwesomeCache getAspectAwesomeCache();

    AspectKFlv getAspectKFlv();

    long getDownloadDataSize();

    String getStreamQosInfo();

    String getLiveStatJson();

    long bufferEmptyDuration();

    int bufferEmptyCount();

    KwaiPlayerDebugInfo getDebugInfo();

    interface OnLiveInterActiveListener {
        void onTsptInfo(byte[] data, int type);

        void onVideoFrameRender(long tsNs);

        void onParseAdSei(long tsNs, int type, String rawSei);
    }
}
