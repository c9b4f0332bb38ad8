/*
 * Public-field holder for one room's state: room info, the chosen resolution with its CDN list,
 * counters, gifts, the player adapter and end info. Everything starts as null, zero or false, and
 * there is no synchronization.
 */
package com.kwai.sdk.liveroom.model;

import android.util.Pair;

import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.CDNUrl;
import com.kwai.sdk.liveroom.player.KsLivePlayerAdapter;

import java.util.List;

public class LiveRoomModeData {

    public RoomHandler.LiveRoomInfo liveRoomInfo;
    /**
     * Same pair shape that Utils.getLiveUrl returns, so its result can be stored here directly,
     * including a null result.
     */
    public Pair<ILivePlaySDK.ResolutionType, List<CDNUrl>> liveStreamUrl;
    public long watchCount;  //观看人数
    public List<Gift> giftList;
    public KsLivePlayerAdapter ijkPlayerAdapter;
    public boolean hideBarrage = false;
    public RoomHandler.LiveRoomEndInfo liveRoomEndInfo;
    public long likeCount;
    /**
     * Kept as a String apart from the numeric likeCount; nothing here keeps the two in step.
     */
    public String displayLikeCount;

}
