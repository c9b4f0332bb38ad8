/*
 * One live push through the Arya engine: it starts the stream at the push config's address,
 * pauses, resumes and stops it, and turns the engine's push states into the live's callbacks on
 * the main thread (started: start success; an error before the start: start failure with the
 * engine's code; stopped or an error during the live: live end).
 */
package com.kwai.opensdk.gamelive.live;

import android.content.Context;

import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.GameLiveListener;
import com.kwai.opensdk.gamelive.data.QLivePushConfig;
import com.kwai.video.arya.Arya;
import com.kwai.video.arya.AryaManager;
import com.kwai.video.arya.observers.AryaBroadcastObserver;
import com.kwai.video.arya.observers.AryaCallObserver;
import com.kwai.video.arya.observers.AryaQosObserver;

public class AryaAdapter {
    public static final String END_REASON_STOP = "stop";

    private Arya mArya;
    private boolean mStarted;
    private boolean mStopped;
    private Runnable mOnStopped;

    public AryaAdapter(Context context) {
        mArya = AryaManager.getInstance().createArya(context.getApplicationContext());
        mArya.init(null, new AryaCallObserver() {
            @Override
            public void onNotify(String channelId, int code) {
            }

            @Override
            public void onMediaServerInfo(String channelId, String server, int port, boolean isRelay) {
            }
        }, new AryaQosObserver() {
            @Override
            public void onQosEventUpdated(int type, String json) {
            }
        });
    }

    public Arya getArya() {
        return mArya;
    }

    public void start(QLivePushConfig config, int width, int height, int fps) {
        Arya.LiveStreamConfig stream = new Arya.LiveStreamConfig();
        stream.url = config.pushUrl;
        stream.videoWidth = width;
        stream.videoHeight = height;
        stream.videoFps = fps;
        stream.videoBitrateKbps = config.videoBitrateKbps;
        mArya.startLiveStream(stream, new AryaBroadcastObserver() {
            @Override
            public void onLiveStateChanged(final int state, final int errCode, final String msg) {
                GameLive.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onState(state, errCode, msg);
                    }
                });
            }
        });
    }

    private void onState(int state, int errCode, String msg) {
        GameLiveListener listener = GameLive.getInstance().getLiveListener();
        if (state == Arya.LIVE_STATE_STARTED) {
            mStarted = true;
            listener.onLiveStartSuccess();
        } else if (state == Arya.LIVE_STATE_ERROR && !mStarted) {
            listener.onLiveStartFail(String.valueOf(errCode), msg);
            GameLive.getInstance().stopLive();
        } else if (state == Arya.LIVE_STATE_ERROR || state == Arya.LIVE_STATE_STOPPED) {
            if (!mStopped) {
                mStopped = true;
                listener.onLiveEnd(state == Arya.LIVE_STATE_STOPPED ? END_REASON_STOP : "error " + errCode + ": " + msg);
            }
            if (state == Arya.LIVE_STATE_ERROR) {
                GameLive.getInstance().stopLive();
            }
            if (state == Arya.LIVE_STATE_STOPPED && mOnStopped != null) {
                mOnStopped.run();
            }
        }
    }

    public void pause() {
        mArya.pauseLiveStream();
    }

    public void resume() {
        mArya.resumeLiveStream();
    }

    /** Stops the push; onStopped runs on the main thread once the engine reports the stop. */
    public void stop(Runnable onStopped) {
        mOnStopped = onStopped;
        mArya.stopLiveStream();
    }

    public void destroy() {
        if (mArya != null) {
            AryaManager.getInstance().destroyArya(mArya);
            mArya = null;
        }
    }
}
