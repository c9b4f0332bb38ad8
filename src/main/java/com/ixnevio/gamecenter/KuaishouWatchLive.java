/*
 * Opens the SDK's live-room browsing UI. The constructor sets up the shared LiveRoomApi once, with
 * gifts shown and both listeners registered, and getList later opens the aggregation list on the
 * stored activity. The two listeners only log events and send nothing to the game.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;

import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.LiveRoomSimpleListener;
import com.kwai.sdk.liveroom.LiveRoomStartLiveListener;
import com.kwai.sdk.liveroom.LiveRoomType;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.model.LiveConfig;
import com.ixnevio.gamecenter.utl.YKLog;

public class KuaishouWatchLive extends BaseMainActivity{
    /**
     * Kept from the constructor because getList needs it to show the list.
     */
    private final Activity activity;
    LiveRoomStartLiveListener liveRoomStartLiveListener = new LiveRoomStartLiveListener() {

        @Override
        public void didClickStartLiveInLiveronmList() {
            YKLog.getInstance().ykLog("didClickStartLiveInLiveronmList");
        }
    };

    LiveRoomSimpleListener liveRoomSimpleListener = new LiveRoomSimpleListener() {
        @Override
        public void onSendGift(Gift gift, int count) {
            YKLog.getInstance().ykLog("LiveRoomSimpleListener onSendGift");
        }

        @Override
        public void onShareClick() {
            YKLog.getInstance().ykLog("LiveRoomSimpleListener onShareClick");
        }
    };
    public KuaishouWatchLive(Activity activity){
        this.activity = activity;
        LiveConfig liveConfig = new LiveConfig();
        liveConfig.setShowGift(true);
        LiveRoomApi.getInstance().setLiveConfig(liveConfig);
        LiveRoomApi.getInstance().setupStartLiveListener(liveRoomStartLiveListener);
        LiveRoomApi.getInstance().setupWatchLiveListener(liveRoomSimpleListener);
    }

    public void getList() {
        // Requests only the DEFAULT room type.
        LiveRoomApi.getInstance().showAggregationList(activity, new LiveRoomType[]{LiveRoomType.DEFAULT});
    }

}
