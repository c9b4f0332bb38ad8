/*
 * Shows the voice-mode room as a small draggable bubble: an inflated layout with the anchor's head
 * image, plus a VoiceIndicatorView pinned to the bottom center. It keeps the room's
 * LiveRoomModeData current from callbacks, so SdkDefaultLiveRoomListener can pass that data on
 * when the mode switches back. Touches move the bubble within the decor view bounds read from the
 * listener and record the spot in the static lastDragPosition, and a quick tap asks the listener
 * for full-screen mode. The listener must be set through setSdkDefaultLiveRoomListener before any
 * drag, because the drag bounds are read from it.
 */
package com.kwai.sdk.liveroom.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.opensdk.livecommon.ImageLoader;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.ViewUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.model.LiveRoomModeData;
import com.kwai.sdk.liveroom.ui.voice.VoiceIndicatorView;

import java.util.List;

/**
 * 语音模式
 */
public class VoiceModelView extends RelativeLayout implements ILiveView {

    //语音直播中颜色
    public static final int COLOR_LIVE = Color.parseColor("#FF5000");
    //直播结束颜色
    public static final int COLOR_END = Color.parseColor("#666666");

    /**
     * Sizes in pixels, computed once at class load from the LiveRoomApi context, so that context
     * must be available before this class is first used.
     */
    public static final int WIDTH = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 50);
    public static final int HEIGHT = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 53);
    public static final int VOICE_W = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 21);
    public static final int VOICE_H = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 12);
    //用于记录拖动记录小圈的最后位置
    public static int[] lastDragPosition = new int[]{ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 51), ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 31)};
    /**
     * Created in the constructor and never replaced; init starts it and the end screen stops it.
     */
    private final VoiceIndicatorView mVoice;
    private ImageView headerView;
    /**
     * Raw screen coordinates of the last handled touch, used as the base for each move delta.
     */
    int lastX;
    int lastY;
    /**
     * Time of ACTION_DOWN; it separates taps (released within 100 ms) from drags (moves after 100
     * ms).
     */
    long downTime;

    private ImageLoader imageLoader;

    /**
     * A default object, so fields can be set even when the constructor receives null data.
     */
    private LiveRoomModeData data = new LiveRoomModeData();

    private SdkDefaultLiveRoomListener listener;

    /**
     * Each loaded bitmap is passed to imageLoader.addRefrence before it is shown; a failed load is
     * ignored and leaves the header unchanged.
     */
    private final ImageLoader.BitmapCallback headerCallBack = new ImageLoader.BitmapCallback() {
        @Override
        public void onFinish(Bitmap bitmap) {
            if (imageLoader != null) {
                imageLoader.addRefrence(bitmap);
            }
            if (headerView != null) {
                headerView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onFaild() {

        }
    };


    public VoiceModelView(Context context, LiveRoomModeData data) {
        super(context);
        if (data != null) {
            this.data = data;
        }

        // The layout resource is looked up by name at run time through ResUtil.
        int layout = ResUtil.getLayout(context, "view_voice_room");
        LayoutInflater.from(context).inflate(layout, this, true);
        mVoice = new VoiceIndicatorView(getContext());
        // The indicator is fixed at VOICE_W by VOICE_H and pinned bottom-center; it is added after
        // the inflated layout, so it is drawn above it.
        LayoutParams layoutParams = new LayoutParams(VOICE_W, VOICE_H);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        addView(mVoice, layoutParams);
        init();

    }


    /**
     * Runs from the constructor and again on each room info update. The loader, with a 10 MB
     * cache, is made once and reused, and the head image loads only when room info is known.
     * Without the anchor_header view nothing else happens, not even the indicator start.
     */
    private void init() {
        headerView = findViewById(ResUtil.getId(getContext(), "anchor_header"));
        if (headerView == null) {
            return;
        }
        if (data.liveRoomInfo != null) {
            if (imageLoader == null) {
                //10M缓存
                imageLoader = new ImageLoader(getContext(), 10 * 1024 * 1024);
            }
            imageLoader.getBitmap(data.liveRoomInfo.getAuthorInfo().mHeadUrl, true, headerCallBack);
        }

        if (mVoice != null) {
            mVoice.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return onTouch(this, ev);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastX = (int) motionEvent.getRawX();
                lastY = (int) motionEvent.getRawY();
                downTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Moves within 100 ms of the down are ignored. For example, with the bubble at top
                // 40, a finger moving 30 px up gives top 10, while a 60 px move gives -20, which
                // is clamped to 0. The bottom and right edges clamp to the decor size minus this
                // view's size.
                if (System.currentTimeMillis() - downTime > 100) {
                    int dx = (int) motionEvent.getRawX() - lastX;
                    int dy = (int) motionEvent.getRawY() - lastY;

                    int top = view.getTop() + dy;
                    int left = view.getLeft() + dx;

                    if (top <= 0) {
                        top = 0;
                    }
                    if (top >= listener.getDecorViewHeight() - this.getHeight()) {
                        top = listener.getDecorViewHeight() - this.getHeight();
                    }
                    if (left >= listener.getDecorViewWidth() - this.getWidth()) {
                        left = listener.getDecorViewWidth() - this.getWidth();
                    }
                    if (left <= 0) {
                        left = 0;
                    }
                    // New FrameLayout params on each move, matching the kind addLiveView used; the
                    // position is held in the margins.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
                    view.setLayoutParams(layoutParams);
                    view.postInvalidate();
                    lastX = (int) motionEvent.getRawX();
                    lastY = (int) motionEvent.getRawY();

                    // Saved statically so a later VoiceModelView opens where this one was left.
                    lastDragPosition[0] = left;
                    lastDragPosition[1] = top;
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                // A release within 100 ms of the down counts as a tap and switches to full-screen
                // mode; a later release ends a drag and does nothing more.
                if (System.currentTimeMillis() - downTime < 100) {
                    if (listener != null) {
                        listener.switchMode(MODE_VIDEO);
                    }
                }
                break;
            }
        }
        // Always consumes the event so the following MOVE and UP events arrive here.
        return true;
    }

    @Override
    public void setSdkDefaultLiveRoomListener(SdkDefaultLiveRoomListener sdkDefaultLiveRoomListener) {
        this.listener = sdkDefaultLiveRoomListener;
    }

    @Override
    public void showEndLiveView(RoomHandler.LiveRoomEndInfo liveEndInfo) {
        // The end screen stops the indicator and tints the background view with COLOR_END.
        if (mVoice != null) {
            mVoice.stop();
        }
        View view = findViewById(ResUtil.getId(getContext(), "iv_bg"));
        if (view != null) {
            view.getBackground().setColorFilter(COLOR_END, PorterDuff.Mode.SRC_IN);
        }
        data.liveRoomEndInfo = liveEndInfo;
    }


    @Override
    public void onRoomInfoUpdate(RoomHandler.LiveRoomInfo liveRoomInfo) {
        data.liveRoomInfo = liveRoomInfo;
        // Runs init again so the head image reloads from the new info; this also starts the
        // indicator again.
        init();
    }

    @Override
    public void onAudienceCountChanged(long watchCount) {
        // Only stored, not shown, so the full-screen view receives current counts when the mode
        // switches back.
        data.watchCount = watchCount;
    }

    @Override
    public void onLikeCountChanged(final long likeCount, final String displayLikeCount) {
        data.likeCount = likeCount;
        data.displayLikeCount = displayLikeCount;

    }

    @Override
    public void onGiftUpdate(List<Gift> gifts) {

    }

    @Override
    public void onShowGift(Gift gift, int count) {

    }

    @Override
    public void showAnchorLeaveReason(String s) {

    }

    @Override
    public void showAnchorResume(String s) {

    }

    @Override
    public void onUserInfoChange(String s) {

    }

    @Override
    public void release(boolean release) {
        // The player is released only on a full release; on a mode switch the adapter stays in
        // data for the next view. The image loader is always released and nulled, and init would
        // create a new one.
        if (release) {
            if (data.ijkPlayerAdapter != null) {
                data.ijkPlayerAdapter.release();
            }
        }
        if (imageLoader != null) {
            imageLoader.release();
        }
        imageLoader = null;
    }

    @Override
    public View toView() {
        return this;
    }

    @Override
    public LiveRoomModeData getAllData() {
        return data;
    }

    @Override
    public int getCurrentMode() {
        // Mode 1 is the value switchMode and addLiveView use for this view.
        return MODE_VOICE;
    }


}
