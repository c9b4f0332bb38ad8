/*
 * Contract for a live room screen: it reports its mode, exposes its root view, and receives room
 * events such as audience and like counts, gifts, anchor absence, room info changes and the end of
 * the stream.
 */
package com.kwai.sdk.liveroom.ui;

import android.view.View;

import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.model.LiveRoomModeData;

import java.util.List;

//--------------------------------------------------------------------------
// 文件名 :   ILiveView.java
//--------------------------------------------------------------------------
public interface ILiveView {

    /**
     * Values that getCurrentMode returns.
     */
    public static final int MODE_VIDEO = 0;
    public static final int MODE_VOICE = 1;

    int getCurrentMode();
    View toView();
    void showEndLiveView(RoomHandler.LiveRoomEndInfo info);

    void onAudienceCountChanged(long count);
    void onLikeCountChanged(long count, String anonymousId);

    void onShowGift(Gift gift, int size);

    void onGiftUpdate(List<Gift> gifts);

    void showAnchorResume(String timeout);

    void showAnchorLeaveReason(String reason);

    void release(boolean release);

    void onRoomInfoUpdate(RoomHandler.LiveRoomInfo info);
    void setSdkDefaultLiveRoomListener(SdkDefaultLiveRoomListener listener);

    public LiveRoomModeData getAllData();

    void onUserInfoChange(String info);
}
