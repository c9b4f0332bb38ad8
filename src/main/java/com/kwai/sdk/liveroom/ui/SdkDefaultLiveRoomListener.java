/*
 * Turns live-room callbacks into on-screen views shown over an Activity, and passes each event to
 * an optional LiveRoomSimpleListener and to the current ILiveView. Callbacks that touch views are
 * posted to a shared main-looper Handler, while gift loading and exitRoom run on background
 * threads. Only one ILiveView is held at a time: removeView and addLiveView swap between the
 * full-screen LiveRoomView (mode 0) and the floating VoiceModelView (mode 1), carrying
 * LiveRoomModeData across. fixFullScreen saves the window attributes when the full-screen view is
 * added and restores them when a view is removed, and release tears everything down.
 */
package com.kwai.sdk.liveroom.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.ViewManager;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.http.HttpResponse;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.LiveRoomErrorCode;
import com.kwai.sdk.liveroom.LiveRoomHandler;
import com.kwai.sdk.liveroom.LiveRoomListener;
import com.kwai.sdk.liveroom.LiveRoomSimpleListener;
import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.model.LiveRoomModeData;
import com.kwai.sdk.liveroom.ui.tip.LiveToast;

import java.util.List;

public class SdkDefaultLiveRoomListener implements LiveRoomListener {
    /**
     * Static, so every instance posts to the same main-looper queue; view work from any callback
     * thread goes through it.
     */
    private static Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private LiveRoomSimpleListener mLiveActionListener;
    private Activity mActivity;
    private LiveRoomHandler mLiveRoomHandler;
    private ILiveView mLiveRoomView;
    private String mAnchorId;
    /**
     * Set by release and never cleared; onEnterRoomSuccess checks it so a room entered after
     * release is exited straight away.
     */
    private boolean hasRelease;
    /**
     * 用于fix全屏 windows
     */
    private WindowManager.LayoutParams windowAttributes;
    /**
     * Decor view sizes are cached by the getters on the first non-zero read; zero means not yet
     * read, so a decor view that still measures zero is read again on each call.
     */
    private int decorViewWidth;
    private int decorViewHeight;


    public SdkDefaultLiveRoomListener(Activity activity, LiveRoomSimpleListener mLiveActionListener) {
        this.mActivity = activity;
        this.mLiveActionListener = mLiveActionListener;


    }

    @Override
    public void onEnterRoomStart(final String anchorId) {
        // Ignores the call once the Activity is gone or finishing, so no view is attached to a
        // window that is closing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        mAnchorId = anchorId;
        // The old view is removed with full release before a fresh full-screen view (mode 0, no
        // carried data) is added, so entering a room always starts in full-screen mode.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveActionListener != null) {
                    mLiveActionListener.onEnterRoomStart(mAnchorId);
                }
                removeView(true);
                addLiveView(ILiveView.MODE_VIDEO, null);
            }
        });
    }

    /**
     * Set by setCountInfo; keeps its previous value when the string does not parse.
     */
    public int lastCount = 0;

    @Override
    public void onEnterRoomError(final String anchorId, final String errorCode, final String errorMsg) {

        //token过期直接上一层逻辑尝试重试
        if (LiveRoomErrorCode.ERROR_CODE_NO_ACCOUNT_INFO.equals(errorCode)) {
            // Code 101 reaches neither the simple listener nor a tip; it only asks the env
            // listener, if one is set, to fetch a new token and account info.
            if (LiveRoomApi.getInstance().getSDKEnvListener() != null) {
                LiveRoomApi.getInstance().getSDKEnvListener().requestAccessTokenAndAccountInfo();
            }
        } else {
            Log.e("liveroom", "anchorId " + anchorId + " code:" + errorCode + " msg:" + errorMsg);
            if (mLiveActionListener != null) {
                mLiveActionListener.onEnterRoomError(anchorId, errorCode, errorMsg);

            }
            // Codes 102 and 104 map to the liveroom_no_network string, and 105 and 106 map to
            // liveroom_tip_error. Any other code leaves error null, so no tip is shown, and
            // showTip drops the tip if no view is attached.
            if (LiveRoomApi.getInstance().getLiveConfig().isNeedShowTip()) {
                String error = null;
                if (LiveRoomErrorCode.ERROR_CODE_NO_NETWORK.equals(errorCode)) {
                    error = ResUtil.getStringFromID(LiveRoomApi.getInstance().getContext(), "liveroom_no_network");
                } else if (LiveRoomErrorCode.ERROR_CODE_CONNECT_ERROR.equals(errorCode)) {
                    error = ResUtil.getStringFromID(LiveRoomApi.getInstance().getContext(), "liveroom_no_network");
                } else if (LiveRoomErrorCode.ERROR_CODE_ENTER_ROOM_CANCEL_PARAM_INVALID.equals(errorCode)) {
                    error = ResUtil.getStringFromID(LiveRoomApi.getInstance().getContext(), "liveroom_tip_error");
                } else if (LiveRoomErrorCode.ERROR_CODE_ACTIVITY_IS_FINISHING.equals(errorCode)) {
                    error = ResUtil.getStringFromID(LiveRoomApi.getInstance().getContext(), "liveroom_tip_error");
                }
                if (!TextUtils.isEmpty(error)) {
                    showTip(error);
                }
            }
        }
    }

    @Override
    public void onEnterRoomSuccess(String anchorId, final LiveRoomHandler liveRoomHandler) {
        this.mLiveRoomHandler = liveRoomHandler;
        // Exits at once if release ran while the room was being entered, and goes no further.
        if (hasRelease) {
            liveRoomHandler.exitRoom();
            return;
        }
        if (mLiveActionListener != null) {
            mLiveActionListener.onEnterRoomSuccess(anchorId, liveRoomHandler);
        }

        // The anchor id is recorded even when the handler is null; the stream id is recorded only
        // when room info is present.
        LiveRoomApi.getInstance().getCurrentRoomInfo().anchorId = anchorId;
        if (liveRoomHandler == null) {
            return;
        }

        RoomHandler.LiveRoomInfo liveRoomInfo = liveRoomHandler.getRoomInfo();

        if (liveRoomInfo != null) {
            LiveRoomApi.getInstance().getCurrentRoomInfo().liveStreamId = liveRoomInfo.getLiveStreamId();
        }
        // Gift calls run on a worker thread. They are skipped when the config hides gifts, and the
        // list reaches the view on the UI thread only when it is non-empty; an empty or failed
        // response is only logged.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!LiveRoomApi.getInstance().getLiveConfig().isShowGift()) {
                    return;
                }
                // The parameter, not the field, which release's background task nulls.
                liveRoomHandler.getGiftDisplay();
                final HttpResponse<List<Gift>> listResponse = liveRoomHandler.getGiftPanel();
                if (listResponse != null && listResponse.getData() != null && listResponse.getData().size() > 0) {
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {

                            if (mLiveRoomView != null) {
                                mLiveRoomView.onGiftUpdate(listResponse.getData());
                            }
                        }
                    });
                } else {
                    if (listResponse != null) {
                        Log.e("live", "gift response is wrong " + listResponse.getCode() + " " + listResponse.getErrorMsg());
                    }
                }

            }
        });
    }

    @Override
    public void onLiveEnd(final RoomHandler.LiveRoomEndInfo info) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveActionListener != null) {
                    mLiveActionListener.onLiveEnd(info);
                }
                // A kick-out releases everything. Any other stop reason keeps the view and shows
                // its end screen through a second post, which runs after the work already queued
                // on the main thread.
                if (info.getStopReason() == ILivePlaySDK.StopReason.KICKED_OUT) {
                    release();
                } else {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //显示直播结束窗口

                            if (mLiveRoomView != null) {
                                mLiveRoomView.showEndLiveView(info);
                            }

                        }
                    });
                }
            }
        });

    }

    @Override
    public void onReceiveMessage(QLiveDataBundle dataBundle) {
        if (dataBundle != null) {

            // Feeds go to BarrageDispatchManager, and pending likes are capped at 100 per bundle.
            // For example, a pending count of 250 is passed on as 100, and a count of 0 or less
            // sends nothing.
            BarrageDispatchManager.handler(dataBundle.getLiveStreamFeeds());
            int count = ((int) dataBundle.getPendingLikeCount());
            if (count > 0) {
                BarrageDispatchManager.mockLikeMessage(Math.min(100, count));
            }

        }
    }

    @Override
    public void onRoomInfoUpdate(final RoomHandler.LiveRoomInfo liveRoomInfo) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveRoomView != null) {
                    mLiveRoomView.onRoomInfoUpdate(liveRoomInfo);
                }
            }
        });
    }

    @Override
    public void onShareClick() {
        if (mLiveActionListener != null) {
            mLiveActionListener.onShareClick();
        }
    }

    @Override
    public void onSendGift(Gift gift, int count) {
        if (mLiveActionListener != null) {
            mLiveActionListener.onSendGift(gift, count);
        }
    }

    @Override
    public void onAudienceCountChanged(final long watchCount) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveRoomView != null) {
                    mLiveRoomView.onAudienceCountChanged(watchCount);
                }
            }
        });


    }

    @Override
    public void onLikeCountChanged(final long likeCount, final String displayLikeCount) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveRoomView != null) {
                    mLiveRoomView.onLikeCountChanged(likeCount, displayLikeCount);
                }
            }
        });
    }

    @Override
    public void onAuthorPause(final ILivePlaySDK.AuthorPauseReason authorPauseReason, long residualTimeMills) {
        //主播暂时离开
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // release() has dropped the Activity: the room is gone, nothing to show.
                if (mActivity == null) {
                    return;
                }
                // Starts empty, so a pause reason other than BAD_NETWORK, LEAVE or SHARE passes an
                // empty string to the view.
                String text = "";
                if (authorPauseReason == ILivePlaySDK.AuthorPauseReason.BAD_NETWORK) {
                    text = mActivity.getResources().getString(ResUtil.getString(mActivity, "anchor_network_bad"));
                } else if (authorPauseReason == ILivePlaySDK.AuthorPauseReason.LEAVE || authorPauseReason == ILivePlaySDK.AuthorPauseReason.SHARE) {
                    text = mActivity.getResources().getString(ResUtil.getString(mActivity, "anchor_busy"));
                }
                if (text != null && mLiveRoomView != null) {
                    mLiveRoomView.showAnchorLeaveReason(text);
                }
            }
        });
    }

    @Override
    public void onAuthorResume() {
        //主播回来
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) {
                    return;
                }
                String text = mActivity.getResources().getString(ResUtil.getString(mActivity, "anchor_comback"));
                if (text != null && mLiveRoomView != null) {
                    mLiveRoomView.showAnchorResume(text);
                }
            }
        });


    }

    /**
     * Sets hasRelease before anything else, so an onEnterRoomSuccess that races with it exits the
     * room. Removing the view and dropping the Activity and listener happen on the main thread;
     * exitRoom runs through AsyncTask.execute so the caller is not blocked.
     */
    public void release() {
        LiveRoomApi.getInstance().getCurrentRoomInfo().clear();

        hasRelease = true;
        mMainThreadHandler.removeCallbacks(null);
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                removeView(true);
                // Nulled only after removeView, which needs the Activity to detach the view and
                // restore the window attributes.
                mActivity = null;
                mLiveActionListener = null;
            }
        });

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mLiveRoomHandler != null) {
                    mLiveRoomHandler.exitRoom();
                }
                mLiveRoomHandler = null;
            }
        });


    }

    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    public LiveRoomHandler getLiveRoomHandler() {
        return mLiveRoomHandler;
    }

    public LiveRoomSimpleListener getLiveActionListener() {
        return mLiveActionListener;
    }

    /**
     * Switching to a different mode carries the current view's data into the new view without
     * releasing the player (removeView(false)). Asking for the current mode only calls
     * changeToFull on a LiveRoomView. When no view is attached, for example after release, the
     * call only logs.
     */
    public void switchMode(int model) {

        if (mLiveRoomView != null) {

            int currentModel = mLiveRoomView.getCurrentMode();

            if (model != currentModel) {
                LiveRoomModeData data = mLiveRoomView.getAllData();
                removeView(false);
                addLiveView(model, data);
            } else {
                if (mLiveRoomView instanceof LiveRoomView) {
                    ((LiveRoomView) mLiveRoomView).changeToFull();
                }
            }
        } else {
            Log.e("liveroom", "change model too fast");
        }

    }

    /**
     * The release flag is passed to the view's own release, where true also releases the player.
     * Window attributes are restored after every removal, which undoes what addLiveView did for
     * mode 0.
     */
    private void removeView(boolean release) {

        if (mLiveRoomView != null) {
            mLiveRoomView.release(release);

            ViewManager.getInstance().detachedActivity(mActivity, mLiveRoomView.toView());
            mLiveRoomView = null;

            if (mActivity != null) {
                fixFullScreen(true);
            }
        }

    }


    /**
     * Mode 0 goes full-screen and fills the parent. Mode 1 is a fixed-size bubble placed at the
     * last dragged position, which is kept statically so it survives re-creation. Only modes 0 and
     * 1 create a view.
     */
    private void addLiveView(int model, LiveRoomModeData data) {
        if (model == ILiveView.MODE_VIDEO) {
            fixFullScreen(false);
            mLiveRoomView = new LiveRoomView(mActivity, data);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            View liveRoomView = mLiveRoomView.toView();
            liveRoomView.setLayoutParams(lp);
            ViewManager.getInstance().attachActivity(mActivity, liveRoomView, true, true);

        } else if (model == ILiveView.MODE_VOICE) {
            mLiveRoomView = new VoiceModelView(mActivity, data);

            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(VoiceModelView.WIDTH, VoiceModelView.HEIGHT);
            lp2.topMargin = VoiceModelView.lastDragPosition[1];
            lp2.leftMargin = VoiceModelView.lastDragPosition[0];
            View liveRoomView = mLiveRoomView.toView();
            liveRoomView.setLayoutParams(lp2);
            ViewManager.getInstance().attachActivity(mActivity, liveRoomView, true, true);
        }
        // Gives the view a back-reference; VoiceModelView uses it to call switchMode(0) on a tap
        // and to read the decor size while dragging.
        mLiveRoomView.setSdkDefaultLiveRoomListener(this);
    }

    /**
     * 修正全屏；restore 为 true 时恢复之前保存的窗口属性
     */
    void fixFullScreen(boolean restore) {
        // Saving (restore false) copies the current attributes before adding FLAG_FULLSCREEN and
        // FLAG_LAYOUT_NO_LIMITS, so a later restore puts the window back as it was. A restore does
        // nothing until a save has happened.
        if (mActivity == null) {
            return;
        }
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        if (!restore) {
            // A fresh copy on each save: a new save replaces the snapshot, and restoring twice
            // applies the same snapshot again.
            windowAttributes = new WindowManager.LayoutParams();
            windowAttributes.copyFrom(lp);
            lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (-10086 != lp.flags) {
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            mActivity.getWindow().setAttributes(lp);
        } else {
            if (windowAttributes != null) {
                mActivity.getWindow().setAttributes(windowAttributes);
            }
        }
    }

    public ILiveView getLiveRoomView() {
        return mLiveRoomView;
    }

    public int getDecorViewWidth() {
        if (decorViewWidth == 0) {
            decorViewWidth = mActivity.getWindow().getDecorView().getWidth();
        }
        return decorViewWidth;
    }

    public int getDecorViewHeight() {
        if (decorViewHeight == 0) {
            decorViewHeight = mActivity.getWindow().getDecorView().getHeight();
        }
        return decorViewHeight;
    }

    public void setCountInfo(String count) {
        try {
            // A null or non-numeric string is caught and printed, and lastCount keeps its previous
            // value.
            lastCount = Integer.parseInt(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTip(String tip) {
        if (mLiveRoomView != null) {
            // The toast shows for 3000 ms over the current view's root, which must be a ViewGroup.
            new LiveToast(LiveRoomApi.getInstance().getContext(), (ViewGroup) mLiveRoomView.toView(), tip, 3000);
        }
    }

    /**
     * The notification is posted before release, so it is queued ahead of release's cleanup task,
     * which nulls mLiveActionListener.
     */
    public void close() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveActionListener != null) {
                    mLiveActionListener.onLiveEnd(null);
                }
            }
        });
        release();
    }
}
