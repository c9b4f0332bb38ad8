/*
 * A view the live player draws into. It sizes itself to the video by an aspect-ratio mode and
 * reports the life of its surface through IRenderCallback; the ISurfaceHolder it passes along
 * attaches that surface to a player.
 */
package com.kwai.sdk.liveroom.ui.videoview;

import android.graphics.SurfaceTexture;
import android.view.View;

import com.kwai.sdk.liveroom.player.KsLivePlayerAdapter;

public interface IRenderView {
    /** Scale the video to fit inside the view, keeping its ratio. */
    int AR_ASPECT_FIT_PARENT = 0;
    /** Scale the video to cover the view, keeping its ratio. */
    int AR_ASPECT_FILL_PARENT = 1;
    /** Use the video's own size, shrunk to fit when larger than the view. */
    int AR_ASPECT_WRAP_CONTENT = 2;

    View getView();

    /** True when a surface of the wrong size should wait for the view to be resized. */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(IRenderCallback callback);

    interface ISurfaceHolder {
        /** Hands this holder's surface to the player. */
        void bindToMediaPlayer(KsLivePlayerAdapter mp);

        IRenderView getRenderView();

        SurfaceTexture getSurfaceTexture();
    }

    interface IRenderCallback {
        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}
