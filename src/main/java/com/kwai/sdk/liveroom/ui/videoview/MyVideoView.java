/*
 * Hosts a live-stream player inside a FrameLayout and plays an ordered list of CDN URLs, moving to
 * the next URL when the player reports an error. A texture render view is created in initRender,
 * and its surface callbacks decide when a player is bound, opened or detached. Playback intent is
 * kept in mTargetState (0 idle, 3 play, 4 pause, -1 error), and both openVideo and the surface
 * callbacks read it before calling start. Player events arrive as numeric ids through one listener
 * and become callbacks, size updates, a buffering overlay and network tips. A network callback
 * registered in initRender retries the list after an error, and release(true, ...) unregisters it
 * and removes the views.
 */
package com.kwai.sdk.liveroom.ui.videoview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.gzone.live.opensdk.model.CDNUrl;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.network.NetworkReceiver;
import com.kwai.sdk.liveroom.player.IVideoProxyPlayerListener;
import com.kwai.sdk.liveroom.player.KsLivePlayerAdapter;
import com.kwai.sdk.liveroom.ui.tip.LiveTip;

import java.util.List;

public class MyVideoView extends FrameLayout {
    private static final String TAG = "MyVideoView";

    /**
     * 当前所对应的url
     * 当对应播放的url失败后依次向后播放
     */
    private List<CDNUrl> mCDNUrlList;

    /**
     * Index into mCDNUrlList of the URL being played. It is reset to 0 whenever a new list is
     * supplied and advanced by the private reload after an error.
     */
    private int mCurrenUrlIndex = 0;

    /**
     * 画面比例模式
     */
    private int mCurrentAspectRatio = 2;


    /**
     * 0:初始状态
     * 3:播放
     * 4:暂停
     * -1:出错
     */
    private int mTargetState = 0;

    /**
     * 当前使用的播放器
     */
    protected KsLivePlayerAdapter mVideoProxyPlayer;
    /**
     * Buffering overlay. It is created on the first buffering-start message and afterwards only
     * shown or hidden.
     */
    private LoopBackgroundView mLoopBackgroundView;

    private IVideoViewRanderListener mIVideoViewRanderListener;

    protected IRenderView mRenderView;
    protected IRenderView.ISurfaceHolder mSurfaceHolder;
    /**
     * Video dimensions reported by the player. They stay 0 until known, and initRender passes them
     * to a new render view only when both are positive.
     */
    private  int mVideoWidth;
    private  int mVideoHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Sample aspect ratio and rotation are only read in this class and forwarded to the render
     * view. initRender skips the ratio while either part is 0.
     */
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mVideoRotationDegree;
    /**
     * Set by the end-of-playback message and cleared by every start call.
     */
    private boolean mIsCompletion = false;

    /**
     * Surface lifecycle handlers. Each one first ignores callbacks from a render view that
     * initRender has since replaced.
     */
    IRenderView.IRenderCallback mSHCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int w, int h) {
            if (holder.getRenderView() != mRenderView) {
                Log.e(TAG, "onSurfaceChanged: unmatched render callback\n");
                return;
            }

            mSurfaceWidth = w;
            mSurfaceHeight = h;
            // Restarts only when play is wanted and either the view does not wait for a resize or
            // the surface already matches the video. For example, a 1280x720 video on a 1280x720
            // surface restarts.
            boolean isValidState = (mTargetState == 3);
            boolean hasValidSize = !mRenderView.shouldWaitForResize() || (mVideoWidth == w && mVideoHeight == h);
            if (mVideoProxyPlayer != null && isValidState && hasValidSize) {
               start();
            }
        }

        @Override
        public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
            if (holder.getRenderView() != mRenderView) {
                Log.e(TAG, "onSurfaceCreated: unmatched render callback\n");
                return;
            }

            mSurfaceHolder = holder;
            // When a player exists, the new surface is attached to it. Otherwise a deferred
            // openVideo runs here, because openVideo returns early while no surface exists.
            if (mVideoProxyPlayer != null)
                bindSurfaceHolder(mVideoProxyPlayer, holder);
            else
                openVideo();
        }

        @Override
        public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
            if (holder.getRenderView() != mRenderView) {
                Log.e(TAG, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }

            // after we return from this we can't use the surface any more
            mSurfaceHolder = null;
            // Only detaches the surface. The player and target state are kept, so a later
            // onSurfaceCreated can rebind the same player.
            releaseWithoutStop();
        }
    };

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets up rendering only. A player is created later by openVideo, once a URL list and a
     * surface both exist.
     */
    public void init(Context context) {
        initRender(context);
    }


    /**
     * Adopts an existing player, which must not be null. Its video size is taken unless one is
     * already known, and its messages are routed to this view before the render view is built.
     */
    public void init(Context context, KsLivePlayerAdapter videoProxyPlayer, List<CDNUrl> cdnUrlList) {
        mVideoProxyPlayer = videoProxyPlayer;
        if (mVideoHeight == 0 || mVideoWidth == 0) {
            mVideoWidth = mVideoProxyPlayer.getVideoWidth();
            mVideoHeight = mVideoProxyPlayer.getVideoHeight();
        }

        mCDNUrlList = cdnUrlList;
        mVideoProxyPlayer.setVideoPlayerListener(mVideoProxyPlayerListener);

        initRender(context);
    }

    /**
     * Swaps any previous render view for a fresh TextureRenderView that fills this layout. It then
     * reapplies the known size, ratio and rotation and registers the surface and network
     * callbacks.
     */
    private void initRender(Context context) {

        if (mRenderView != null)
            removeView(mRenderView.getView());

        mRenderView = new TextureRenderView(context);

        mRenderView.setAspectRatio(mCurrentAspectRatio);
        if (mVideoWidth > 0 && mVideoHeight > 0)
            mRenderView.setVideoSize(mVideoWidth, mVideoHeight);
        if (mVideoSarNum > 0 && mVideoSarDen > 0)
            mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);

        View renderUIView = mRenderView.getView();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);
        mRenderView.addRenderCallback(mSHCallback);
        mRenderView.setVideoRotation(mVideoRotationDegree);

        // Placeholder background shown behind the video; release(true, ...) clears it.
        setBackgroundResource(ResUtil.getDrawable(context, "game_live_default_bg"));

        NetworkReceiver.register(mNetWorkCallBack);
    }

    /**
     * 设置播放url列表
     * @param cdnUrlList 从第一个开始播放，即 cdnUrlList.get(0)
     */
    public void setVideoPath(List<CDNUrl> cdnUrlList) {
        // Restarts from the first URL. If no surface exists yet, openVideo does nothing here and
        // onSurfaceCreated opens the video later.
        mCDNUrlList = cdnUrlList;
        mCurrenUrlIndex = 0;
        openVideo();
        requestLayout();
        invalidate();
    }


    public void setIVideoViewRanderListener(IVideoViewRanderListener listener) {
        mIVideoViewRanderListener = listener;
    }

    /**
     * Starts the player if there is one, but records the play intent either way. That lets
     * openVideo or onSurfaceChanged start a player that appears later. It also keeps the screen on
     * when the view is hosted in an Activity.
     */
    public void start() {
        if (mVideoProxyPlayer != null)
            mVideoProxyPlayer.startPlay();

        mTargetState = 3;
        if (getContext() instanceof Activity)
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsCompletion = false;
    }

    public void resumePlay() {
        // Acts only from paused state 4 with a player present; in any other state it does nothing.
        if (mTargetState == 4 && mVideoProxyPlayer != null) {
            start();
        }
    }

    private void openVideo() {
        if (mCDNUrlList == null || mCDNUrlList.size() <= 0)
            return;

        if (mSurfaceHolder == null) {
            return;
        }

        // Releases the current player but keeps target state, views and surface, so the new player
        // can be bound and started in their place.
        release(false, true);


        // Creates the player for the URL at the current index. A null result leaves the view with
        // no player.
        mVideoProxyPlayer = createPlayer(mCDNUrlList.get(mCurrenUrlIndex).mUrl);
        if (mVideoProxyPlayer == null) {
            return;
        }

        mVideoProxyPlayer.setVideoPlayerListener(mVideoProxyPlayerListener);

        bindSurfaceHolder(mVideoProxyPlayer, mSurfaceHolder);

        // Starts at once only if start was requested before the player existed.
        if (mTargetState == 3)  //说明需要在最终播放
        {
            start();
        }
    }
    
    /**
     * When releasePlayer is false, the player is detached but not released, and stays with its
     * owner. When clearTargetState is true, it also resets to idle, unregisters the network
     * callback, removes the render and overlay views and frees the surface texture. After that,
     * init must run again before the view is reused.
     */
    private void release(boolean clearTargetState, boolean releasePlayer) {
        if (mVideoProxyPlayer != null) {
            mVideoProxyPlayer.setSurface(null);
            if (releasePlayer) {
                mVideoProxyPlayer.release();
            }
            // Clears the listener so messages from the detached player no longer reach this view.
            mVideoProxyPlayer.setVideoPlayerListener(null);
            mVideoProxyPlayer = null;
        }
        
        if (clearTargetState) {
            mTargetState = 0;

            NetworkReceiver.unRegister(mNetWorkCallBack);
            removeAllViews();
            mRenderView = null;
            mLoopBackgroundView = null;
            if (mSurfaceHolder != null && mSurfaceHolder.getSurfaceTexture() != null)
                mSurfaceHolder.getSurfaceTexture().release();
            mSurfaceHolder = null;

            setBackgroundResource(0);
        }
    }

    public void release(boolean releasePlayer) {
        release(true, releasePlayer);
    }

    /**
     * Current player. It is null after release or after a failed creation.
     */
    public KsLivePlayerAdapter getIjkPlayer() {
        return mVideoProxyPlayer;
    }

    private void releaseWithoutStop() {
        if (mVideoProxyPlayer != null) {
            mVideoProxyPlayer.setSurface(null);
        }
    }

    /**
     * With a player present, switches it in place to the first URL, so cdnUrlList must then be
     * non-empty. Without a player, opens the list through setVideoPath and requests play.
     */
    public void reload(List<CDNUrl> cdnUrlList) {
        mCDNUrlList = cdnUrlList;
        mCurrenUrlIndex = 0;
        if (mVideoProxyPlayer != null) {
            mVideoProxyPlayer.reload(cdnUrlList.get(0).mUrl);
            mTargetState = 3;
        } else {
            setVideoPath(cdnUrlList);
            start();
        }
    }

    /**
     * Moves the index forward before reading it and reloads the current player with that URL. For
     * example, with three URLs at index 0, URL 1 is loaded.
     */
    private void reload() {
        if (mCDNUrlList == null || mCurrenUrlIndex > mCDNUrlList.size() -1)
            return;
        mVideoProxyPlayer.reload(mCDNUrlList.get(++mCurrenUrlIndex).mUrl);
        mTargetState = 3;
    }

    /**
     * Reports the recorded intent, not what the player is actually doing.
     */
    public boolean isPlaying() {
        return mTargetState == 3;
    }

    public boolean isPaused() {
        return  mTargetState == 4;
    }

    public boolean isCompletion() {
        return mIsCompletion;
    }

    /**
     * A null holder detaches the player's surface; otherwise the holder attaches itself to the
     * player.
     */
    private void bindSurfaceHolder(KsLivePlayerAdapter mp, IRenderView.ISurfaceHolder holder) {
        if (mp == null) {
            return;
        }

        if (holder == null) {
            mp.setSurface(null);
            return;
        }

        holder.bindToMediaPlayer(mp);
    }

    /**
     * Returns the existing player when idle and one is present; otherwise asks LiveRoomApi for a
     * new one.
     */
    private KsLivePlayerAdapter createPlayer(String url) {
        // 初始状态下已有播放器时直接复用
        if (mTargetState == 0 && mVideoProxyPlayer != null) return mVideoProxyPlayer;
        return LiveRoomApi.getInstance().createIJKPlayer(url);
    }

    /**
     * Maps player message ids to view actions. Ids not listed are ignored.
     */
    private IVideoProxyPlayerListener mVideoProxyPlayerListener = new IVideoProxyPlayerListener() {

        @Override
        public void processMsg(int msgId, String msgContent) {
            switch (msgId) {
                case WHAT_ON_PREPARED: // 准备完成
                    Log.w("MyVideoView", "视频初始化成功啦");
                    if (mIVideoViewRanderListener != null) mIVideoViewRanderListener.onPrepared();
                    break;
                case WHAT_ON_PLAY_START: // 开始播放，画面未出
                    Log.w("MyVideoView", "视频开始播放啦,但是图像还没有加载出来");
                    // Posted to the UI thread because it creates a tip on this view. The tip shows
                    // for 2000 only when the device is not on Wi-Fi.
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            if (!NetworkUtil.isWIFIConnected(LiveRoomApi.getInstance().getContext())) {
                                new LiveTip(LiveRoomApi.getInstance().getContext(),
                                        MyVideoView.this, getContext().getResources().getString(
                                        ResUtil.getString(getContext(), "liveroom_network_not_wifi")), 2000);
                            }
                        }
                    });
                    break;
                case WHAT_ON_COMPLETION: // 播放结束
                    Log.w("MyVideoView", "视频播放结束");
                    mIsCompletion = true;
                    if (getContext() instanceof Activity)
                        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (mIVideoViewRanderListener != null) mIVideoViewRanderListener.onCompletion();
                    break;
                // Marks state -1 so the network callback can retry later. It then advances to the
                // next URL unless the current one is the last. For example, with three URLs, an
                // error at index 2 leaves the player as it is.
                case WHAT_ON_ERROR: // 出错
                    if (mIVideoViewRanderListener != null) mIVideoViewRanderListener.onLoadError();
                    mTargetState = -1;
                    Log.w("MyVideoView", "收到错误啦");
                    if (mCurrenUrlIndex != mCDNUrlList.size() - 1) {
                        reload();
                    }
                    // Shows a no-network tip for 3000 on the UI thread, but only when the device
                    // is offline.
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            if (!NetworkUtil.hasNetwork(LiveRoomApi.getInstance().getContext())) {
                                new LiveTip(LiveRoomApi.getInstance().getContext(),
                                        MyVideoView.this, getContext().getResources().getString(
                                        ResUtil.getString(getContext(), "liveroom_no_network")), 3000);
                            }
                        }
                    });
                    break;
                case WHAT_ON_VIDEO_SIZE_CHANGE: // 视频尺寸变化
                    // Pulls the new size from the player and pushes it to the render view.
                    processVideoSizeChange();
                    Log.w("MyVideoView", "视频宽高获取成功啦");
                    break;
                case WHAT_ON_FIRST_FRAME: // 首帧渲染
                    Log.w("MyVideoView", "获取到第一帧啦");
                    if (mIVideoViewRanderListener!= null) mIVideoViewRanderListener.onFirstFrameRanderSuccess();
                    break;
                case MEDIA_INFO_BUFFERING_START: // 开始缓冲
                    // The overlay stays until the buffering-end message hides it.
                    addLoppingView(getContext());
                    break;
                case MEDIA_INFO_BUFFERING_END: // 缓冲结束
                    hideLoopingView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * After an error, a restored connection replays the whole list from the first URL on the same
     * player.
     */
    private NetworkReceiver.NetworkChangeCallBack mNetWorkCallBack = new NetworkReceiver.NetworkChangeCallBack() {
        @Override
        public void onConnected() {
            if (mTargetState == -1 && mVideoProxyPlayer != null && mCDNUrlList != null) {
                reload(mCDNUrlList);
            }
        }
    };

    /**
     * The fields always take the reported values, even zero. The render view is updated only when
     * both dimensions are non-zero.
     */
    private void processVideoSizeChange() {
        mVideoWidth = mVideoProxyPlayer.getVideoWidth();
        mVideoHeight = mVideoProxyPlayer.getVideoHeight();
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            return;
        }
        Log.i("live", "video size: " + mVideoWidth + "/" + mVideoHeight);
        if (mRenderView != null) {
            mRenderView.setVideoSize(mVideoWidth, mVideoHeight);
            mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
            mRenderView.setAspectRatio(mCurrentAspectRatio);
        }
    }


    /**
     * Returns 0 until the player has reported a size or init has copied one from it.
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * 设置尺寸
     * @param width
     * @param height
     */
    public void toSmall(int width, int height) {
        // Resizes only the render view, centred in this layout. It needs initRender to have run,
        // because mRenderView is null after release(true, ...).
        LayoutParams lp = new LayoutParams(width, height, Gravity.CENTER);
        mRenderView.getView().setLayoutParams(lp);
    }

    /**
     * 设置尺寸
     */
    public void toFull() {
        // Restores the render view to fill this layout.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mRenderView.getView().setLayoutParams(lp);
    }

    /**
     * The first call creates and adds the tiled overlay. Later calls show it again and turn
     * looping back on.
     */
    private void addLoppingView(Context context) {
        if (mLoopBackgroundView == null) {
            mLoopBackgroundView = new LoopBackgroundView(context);
            mLoopBackgroundView.setBackgroundResource(ResUtil.getDrawable(context, "game_live_loading_tile"));
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mLoopBackgroundView, lp);
        } else {
            mLoopBackgroundView.setVisibility(View.VISIBLE);
            mLoopBackgroundView.setLooping(true);
        }
    }

    /**
     * Hides the overlay and stops its looping; it does nothing if no overlay was ever created.
     */
    private void hideLoopingView() {
        if (mLoopBackgroundView != null) {
            mLoopBackgroundView.setVisibility(View.GONE);
            mLoopBackgroundView.setLooping(false);
        }
    }
}
