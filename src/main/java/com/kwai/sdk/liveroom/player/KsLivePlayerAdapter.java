/*
 * Wraps one KSLivePlayer behind a numeric state and turns its callbacks into
 * IVideoProxyPlayerListener messages. setDataSource or reload releases any earlier player, builds
 * a player, prepares it asynchronously and sets state 1. startPlay either starts at once or queues
 * a runnable that onPrepared later runs. Errors set state -1, and the NetworkReceiver callback then
 * may reload the stored URL when a network appears. release stops the player, unregisters from
 * NetworkReceiver and clears references, so the adapter needs setDataSource again before it can
 * play.
 */
package com.kwai.sdk.liveroom.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.getkeepsafe.relinker.ReLinker;
import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.network.NetworkReceiver;
import com.kwai.video.ksliveplayer.KSLiveInitHelper;
import com.kwai.video.ksliveplayer.KSLivePlayer;
import com.kwai.video.ksliveplayer.KSLivePlayerBuilder;
import com.kwai.video.ksliveplayer.KSLiveSoLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class KsLivePlayerAdapter {
    private static final String TAG = "IjkPlayerAdapter";

    /**
     * 初始化
     * 0：未初始化
     * -1：发生错误
     * 1：准备中
     * 2：准备完毕，可以播放了
     * 3：播放中
     */
    int mState = 0;
    KSLivePlayer mKsLivePlayer;
    Surface mSurface;
    Map<String, String> mHeaders;
    IVideoProxyPlayerListener mListener;
    Context mContext;
    YUVData mYUVData;

    String mPlayUrl;

    int mWidth;
    int mHeight;

    /**
     * Actions waiting for prepare to finish. A copy-on-write list lets runnableWhenPrepard remove
     * itself while onPrepared is iterating.
     */
    List<Runnable> mPrepardEventCallBackList = new CopyOnWriteArrayList<>();

    public KsLivePlayerAdapter(Context context) {
        mContext = context;
    }

    private KSLivePlayer.OnLiveDataListener mOnLiveDataListener = new KSLivePlayer.OnLiveDataListener() {
        @Override
        public void onLiveData(byte[] bytes) {
            // Live data bytes are only logged, decoded with the platform default charset.
            Log.t(new String(bytes));
        }
    };

    /**
     * Routes the player's native library loading through ReLinker before initialising the KSLive
     * components.
     */
    public static void init(final Context context) {
        KSLiveInitHelper.setSoLoader(new KSLiveSoLoader() {
            @Override
            public void loadLibrary(String libraryName) {
                ReLinker.loadLibrary(context, libraryName);
            }
        });

        KSLiveInitHelper.initAll(context);
    }


    public void setVideoPlayerListener(IVideoProxyPlayerListener listener) {
        this.mListener = listener;
    }

    private KSLivePlayer.OnPreparedListener mOnPreparedListener = new KSLivePlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            Log.d("TEST_", "onPrepared");
            // 初始化完成可以播放了
            mState = 2;
            if (mListener != null) {
                mListener.processMsg(IVideoProxyPlayerListener.WHAT_ON_PREPARED, "");
            }

            // Runs startPlay requests made while preparing; each one removes itself from the list.
            if (mPrepardEventCallBackList != null && mPrepardEventCallBackList.size() > 0) {
                for (Runnable runnable : mPrepardEventCallBackList) {
                    runnable.run();
                }
            }

        }
    };

    private KSLivePlayer.OnEventListener mOnInfoListener = new KSLivePlayer.OnEventListener() {
        @Override
        public void onEvent(int what, int extra) {
            if (mListener != null) {
                // Only codes 100, 102 and 103 are forwarded, as first frame, buffering start and
                // buffering end; other codes are dropped.
                switch (what) {

                    case 100: {
                        mListener.processMsg(IVideoProxyPlayerListener.WHAT_ON_FIRST_FRAME, null);
                        break;
                    }
                    case 102: {
                        mListener.processMsg(IVideoProxyPlayerListener.MEDIA_INFO_BUFFERING_START, null);
                        break;
                    }
                    case 103: {
                        mListener.processMsg(IVideoProxyPlayerListener.MEDIA_INFO_BUFFERING_END, null);
                        break;
                    }
                }
            }
        }
    };

    private KSLivePlayer.OnErrorListener mOnErrorListener = new KSLivePlayer.OnErrorListener() {
        @Override
        public void onError(int what, int extra) {
            // State -1 blocks startPlay and lets a network-connected broadcast trigger a reload.
            mState = -1;
            if (mListener != null) {
                try {
                    // The payload carries both ints, for example what 1 and extra 2 give
                    // {"what":1,"extra":2}.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("what", what);
                    jsonObject.put("extra", extra);
                    mListener.processMsg(IVideoProxyPlayerListener.WHAT_ON_ERROR, jsonObject.toString());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            Log.e(TAG, " mOnErrorListener error:" + what + "  " + extra);
        }
    };

    private KSLivePlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new KSLivePlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Cached so that setSurface can report the size again without a new player event.
            mWidth = width;
            mHeight = height;
            if (mListener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("width", width);
                    jsonObject.put("height", height);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                // The message is still sent if put fails, with whatever keys were added.
                mListener.processMsg(IVideoProxyPlayerListener.WHAT_ON_VIDEO_SIZE_CHANGE, jsonObject.toString());
            }
        }
    };

    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mKsLivePlayer != null) {
            mKsLivePlayer.setSurface(surface);
        }
        // A new surface during playback gets an immediate size message from the cached width and
        // height.
        if (mState == 3) {
            // 播放中，重新设置surface，通知一次分辨率
            mVideoSizeChangedListener.onVideoSizeChanged(getVideoWidth(), getVideoHeight());
        }
    }

    /**
     * The state check makes start happen once, even if the runnable runs both directly and from
     * the prepared list. Removing itself means a later prepare does not start playback unless
     * startPlay is called again.
     */
    Runnable runnableWhenPrepard = new Runnable() {
        @Override
        public void run() {
            if (mState != 3) {
                mState = 3;
                mKsLivePlayer.start();
                if (mListener != null) {
                    mListener.processMsg(IVideoProxyPlayerListener.WHAT_ON_PLAY_START, null);
                }
            }
            mPrepardEventCallBackList.remove(this);
        }
    };

    public void setDataSource(String playUrl) {
        // An empty URL leaves the current player, state and URL untouched.
        if (TextUtils.isEmpty(playUrl)) {
            Log.e(TAG, " setDataSource cancel,playUrl is : " + playUrl);
            return;
        }
        mPlayUrl = playUrl;
        stopPlay();

        KSLivePlayerBuilder kSLivePlayerBuilder = new KSLivePlayerBuilder(mContext);
        kSLivePlayerBuilder.setDataSource(playUrl);
        initPlayer(kSLivePlayerBuilder);
        // The surface may still be null here; setSurface later forwards it to the player.
        mKsLivePlayer.setSurface(mSurface);
        // State is set before prepareAsync, so a startPlay right after this call sees state 1 and
        // queues instead of being refused.
        mState = 1;
        mKsLivePlayer.prepareAsync();
        // Registered on every call; NetworkReceiver's contains check keeps a single entry.
        NetworkReceiver.register(changeCallBack);
    }

    private boolean isInPlaybackState() {
        // True only for states 2 and 3, prepared or playing.
        return (mKsLivePlayer != null && mState != -1 && mState != 0 && mState != 1);
    }

    private NetworkReceiver.NetworkChangeCallBack changeCallBack = new NetworkReceiver.NetworkChangeCallBack() {
        @Override
        public void onConnected() {
            if (mState == -1) {
                // The callback can fire with no error pending; it only reloads when the player
                // failed, a URL is stored and no surface is set.
                if (mKsLivePlayer != null && !TextUtils.isEmpty(mPlayUrl) && mSurface == null) {
                    reload(mPlayUrl);
                }
            }
        }
    };

    /**
     * 可能会因为prepare异步职行，在prepare成功之前调用了start导致失败，所以prepare成功，就播放无论是否是当前态
     */
    public void startPlay() {
        if (TextUtils.isEmpty(mPlayUrl)) {
            Log.e(TAG, " startPlay cancel: playurl:" + mPlayUrl);
            return;
        }

        // With state 2 or 3, play starts now. With state 1, the start is queued once for
        // onPrepared. With state 0 or -1, it is only logged.
        if (isInPlaybackState()) {
            runnableWhenPrepard.run();
        } else if (mState == 1 && !mPrepardEventCallBackList.contains(runnableWhenPrepard)) {
            mPrepardEventCallBackList.add(runnableWhenPrepard);
        } else {
            Log.e(TAG, " startPlay cancel is not in playbackstate :" + mState);
        }
    }

    /**
     * Releases the native player but keeps the reference, so callers that need it cleared must set
     * it to null themselves. A start queued for the released player is dropped.
     */
    private void stopPlay() {
        if (mKsLivePlayer != null) {
            mKsLivePlayer.release();
        }
        mPrepardEventCallBackList.clear();

        mState = 0;
    }

    public void release() {
        stopPlay();
        // Unregistering stops network broadcasts from reloading this adapter after release.
        NetworkReceiver.unRegister(changeCallBack);
        mSurface = null;
        mKsLivePlayer = null;
        mYUVData = null;
        // With the URL cleared, startPlay refuses until setDataSource is called again.
        mPlayUrl = null;
        mHeaders = null;
        mListener = null;
    }

    /**
     * Builds a new player for url and starts it, but mPlayUrl is unchanged. startPlay therefore
     * checks the old URL, and a network-triggered reload still uses the old URL.
     */
    public void reload(String url) {

        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "reload cancel Url is null");
            return;
        }
        stopPlay();

        KSLivePlayerBuilder kSLivePlayerBuilder = new KSLivePlayerBuilder(mContext);
        kSLivePlayerBuilder.setDataSource(url);
        initPlayer(kSLivePlayerBuilder);
        mKsLivePlayer.setSurface(mSurface);
        mState = 1;
        mKsLivePlayer.prepareAsync();

        // State is 1 here, so this queues the start, which runs when the new player reports
        // prepared.
        startPlay();
    }

    public int getVideoWidth() {
        return mWidth;
    }

    public int getVideoHeight() {
        return mHeight;
    }

    public YUVData getYUVData() {
        return mYUVData;
    }

    private void initPlayer(KSLivePlayerBuilder kSLivePlayerBuilder) {
        // The same listener instances are attached to each new player, so events from any player
        // built here update this adapter's one state field.
        mKsLivePlayer = kSLivePlayerBuilder.build();
        mKsLivePlayer.setOnErrorListener(mOnErrorListener);
        mKsLivePlayer.setOnEventListener(mOnInfoListener);
        mKsLivePlayer.setOnPreparedListener(mOnPreparedListener);
        mKsLivePlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        mKsLivePlayer.setOnLiveDataListener(mOnLiveDataListener);
    }
}
