/*
 * Watches the current native player of a LivePlayerImpl. While started it passes critical player
 * errors to its listener, and it treats a player that has not prepared within the adaptive
 * config's prepare timeout as failed (error MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_TIMED_OUT). Each new
 * player (setPlayer) is watched afresh. State: 0 playing normally, 1 switching to another URL,
 * 2 switched.
 */
package com.kwai.video.ksliveplayer.impl;

import android.os.Handler;
import android.os.Looper;

import com.kwai.video.ksliveplayer.model.AdaptiveConfig;
import com.kwai.video.player.IKwaiMediaPlayer;
import com.kwai.video.player.IMediaPlayer;

public class PlayerStateMachine {

    public interface PlayerStateListener {
        void onError(int errorCode, int errorType);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IKwaiMediaPlayer player;
    private AdaptiveConfig adaptiveConfig = new AdaptiveConfig();
    private PlayerStateListener listener;
    private volatile boolean running;
    private volatile boolean prepared;
    private volatile int state;

    private final Runnable prepareTimeout = new Runnable() {
        @Override
        public void run() {
            if (running && !prepared) {
                onCriticalError(IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_TIMED_OUT);
            }
        }
    };

    public PlayerStateMachine(IKwaiMediaPlayer player) {
        this.player = player;
    }

    /** A null config (no remote config) keeps the defaults. */
    public void setAdaptiveConfig(AdaptiveConfig config) {
        if (config != null) {
            adaptiveConfig = config;
        }
    }

    public void setPlayerStateListener(PlayerStateListener l) {
        listener = l;
    }

    public void start() {
        running = true;
        watchPrepare();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(prepareTimeout);
    }

    public void setPlayer(IKwaiMediaPlayer p) {
        player = p;
        prepared = false;
        watchPrepare();
    }

    public void setPrepared(boolean isPrepared) {
        prepared = isPrepared;
        if (isPrepared) {
            handler.removeCallbacks(prepareTimeout);
        }
    }

    public void onCriticalError(int what, int extra) {
        handler.removeCallbacks(prepareTimeout);
        PlayerStateListener l = listener;
        if (running && l != null) {
            l.onError(what, extra);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int s) {
        state = s;
    }

    private void watchPrepare() {
        handler.removeCallbacks(prepareTimeout);
        if (running && !prepared && player != null && adaptiveConfig.prepareTimeoutMs > 0) {
            handler.postDelayed(prepareTimeout, adaptiveConfig.prepareTimeoutMs);
        }
    }
}
