/*
 * The live player kit's public player: plays a live stream from one URL, a CDN URL list (falling
 * back to the next URL on a critical error) or an adaptive manifest, and reports through the
 * listeners below. Event codes: 100 first frame, 101 first audio, 102/103 buffering start/end,
 * 104 live type of the visible area, 105 switching to the next URL (extra = error), 106 the next
 * URL plays. Error -500000 means every URL failed (extra = the last player error).
 */
package com.kwai.video.ksliveplayer;

import android.view.Surface;

import java.util.List;

import org.json.JSONObject;

public interface KSLivePlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnEventListener {
        void onEvent(int what, int extra);
    }

    interface OnErrorListener {
        void onError(int what, int extra);
    }

    interface OnLiveDataListener {
        void onLiveData(byte[] data);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    interface OnLiveVoiceCommentListener {
        void onLiveVoiceComment(String comment);
    }

    interface OnQosStatListener {
        void onQosStat(JSONObject qos);
    }

    /** Extra JSON the app attaches to each QoS report. */
    interface QosExtraInterface {
        String getQosExtra();
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnEventListener(OnEventListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnLiveDataListener(OnLiveDataListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnLiveVoiceCommentListener(OnLiveVoiceCommentListener listener);

    void setOnQosStatListener(OnQosStatListener listener);

    void setQosExtraInterface(QosExtraInterface qosExtraInterface);

    void prepareAsync();

    void start();

    void release();

    boolean isPlaying();

    void setSurface(Surface surface);

    void setLiveTextureView(LiveTextureView textureView);

    void setVideoScaleMode(int scaleMode);

    void setVolume(float leftVolume, float rightVolume);

    int getVideoWidth();

    int getVideoHeight();

    int getEffectiveAreaWidth();

    int getEffectiveAreaHeight();

    void setLiveAdaptiveSwitchIndex(int index);

    int getCurrentLiveAdaptiveIndex();

    KSLiveManifest getLiveManifestDetail();

    void setEnterTimeForPreload(long enterTimeMs);

    void updateCurrentWallClock(long currentMs);

    void refreshDataSource(String dataSource);

    void refreshDataSource(String dataSource, int switchReason);

    void refreshDataManifest(String dataManifest);

    void refreshDataManifest(String dataManifest, int switchReason);

    void refreshMultiPlayUrls(List<String> playUrls);

    void refreshMultiPlayUrls(List<String> playUrls, int switchReason);
}
