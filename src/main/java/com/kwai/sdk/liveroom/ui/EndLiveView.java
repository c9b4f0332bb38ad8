/*
 * Shows the summary card for a finished live room: after layout inflation it looks up its child
 * views by resource name through ResUtil and attaches any close listener already stored.
 * setCloseListener may be called before or after inflation, because the listener is kept in a
 * field and applied whichever comes second. setEndRoomInfo then fills in the streamer's name,
 * starts an asynchronous avatar load, and shows the like count, watcher count and formatted
 * duration.
 */
package com.kwai.sdk.liveroom.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.UserInfo;
import com.kwai.opensdk.livecommon.DateUtil;
import com.kwai.opensdk.livecommon.ImageLoader;
import com.kwai.opensdk.livecommon.ResUtil;

public class EndLiveView extends RelativeLayout {

    ImageView headerIv;
    ImageView closeIv;
    TextView nameTv;
    TextView likeNumTv;
    TextView liveTimeTv;
    TextView watcherNumTv;
    TextView liveEndTv;


    public EndLiveView(Context context) {
        super(context);
    }

    public EndLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        headerIv = findViewById(ResUtil.getId(getContext(), "header_iv"));
        closeIv = findViewById(ResUtil.getId(getContext(), "close_iv"));
        nameTv = findViewById(ResUtil.getId(getContext(), "name_tv"));
        likeNumTv = findViewById(ResUtil.getId(getContext(), "live_num_tv"));
        watcherNumTv = findViewById(ResUtil.getId(getContext(), "watcher_num_tv"));
        liveTimeTv = findViewById(ResUtil.getId(getContext(), "live_time_tv"));
        liveEndTv = findViewById(ResUtil.getId(getContext(), "live_end_tv"));
        // Covers the case where setCloseListener ran before inflation, when closeIv was still
        // null.
        if (mCloseIvListener != null) {
            closeIv.setOnClickListener(mCloseIvListener);
        }
    }

    View.OnClickListener mCloseIvListener;

    public void setCloseListener(View.OnClickListener closeListener) {
        mCloseIvListener = closeListener;
        if (closeIv != null) {
            closeIv.setOnClickListener(closeListener);
        }
    }


    /**
     * Call only after inflation: nameTv and the count views are used without null checks. A null
     * userInfo or info leaves its fields unchanged.
     */
    public void setEndRoomInfo(final ImageLoader imageLoader, UserInfo userInfo, RoomHandler.LiveRoomEndInfo info) {
        if (userInfo != null) {
            if (imageLoader != null) {
                imageLoader.getBitmap(userInfo.mHeadUrl, true, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onFinish(Bitmap bitmap) {
                        // The bitmap is passed to addRefrence before it is shown, so the loader's
                        // reference is recorded for the displayed image.
                        if (imageLoader != null) {
                            imageLoader.addRefrence(bitmap);
                        }
                        if (headerIv != null) {
                            headerIv.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onFaild() {

                    }
                });
            }
            nameTv.setText(userInfo.mName);
        }
        if (info != null) {
            // A null or empty count shows "0" instead of blank text; the same rule applies to the
            // watcher count.
            likeNumTv.setText(TextUtils.isEmpty(info.getLikeUserCount()) ? "0" : info.getLikeUserCount());
            watcherNumTv.setText(TextUtils.isEmpty(info.getWatchingUserCount()) ? "0" : info.getWatchingUserCount());
            liveTimeTv.setText(DateUtil.formatTime(info.getTotalWatchingDuration()));
        }
    }
}
