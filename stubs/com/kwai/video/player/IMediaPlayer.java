/*
 * Stand-in for the native player's base interface (com.kwai.video.player, ijkplayer style): the
 * data source, play control and the listeners of its events.
 */
package com.kwai.video.player;

import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_ERROR_SERVER_DIED = 100;
    int MEDIA_ERROR_IO = -1004;
    int MEDIA_ERROR_MALFORMED = -1007;
    int MEDIA_ERROR_TIMED_OUT = -110;

    void setDataSource(String path) throws IOException;

    void setDataSource(String path, Map<String, String> headers) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    boolean isPlaying();

    void release();

    void setSurface(Surface surface);

    void setVolume(float leftVolume, float rightVolume);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnLiveEventListener {
        void onLiveEventChange(byte[] data);
    }

    interface OnLiveVoiceCommentListener {
        void onLiveVoiceCommentChange(IMediaPlayer mp, String comment);
    }

    interface OnQosStatListener {
        void onQosStat(IMediaPlayer mp, JSONObject qos);
    }

    interface OnLiveAdaptiveQosStatListener {
        void onLiveAdaptiveQosStat(IMediaPlayer mp, JSONObject qos);
    }
}
