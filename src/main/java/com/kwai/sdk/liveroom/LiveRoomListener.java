/*
 * Callbacks through which the live-room SDK reports one room's entry, playback events and errors.
 * LiveRoomImpl passes an implementation to LiveRoomApi.enter. When login has to be fetched first
 * and that fails, onEnterRoomError receives an empty stream id and code "1000".
 */
package com.kwai.sdk.liveroom;

import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;
import com.kwai.sdk.liveroom.model.Gift;

/**
 * All methods are abstract, so an implementer must provide all twelve callbacks, even those it
 * ignores.
 */
public interface LiveRoomListener {
    void onEnterRoomStart(String liveStreamId);

    /**
     * 直播间初始化并成功进入直播间
     *
     * @param liveStreamId
     * @param livePlaySDK
     */
    void onEnterRoomSuccess(String liveStreamId, LiveRoomHandler livePlaySDK);

    /**
     * 主播暂停直播
     *
     * @param authorPauseReason 暂停原因，详见 AuthorPauseReason
     * @param extra
     */
    void onAuthorPause(ILivePlaySDK.AuthorPauseReason authorPauseReason, long extra);

    /**
     * 主播继续直播
     */
    void onAuthorResume();

    /**
     * 观众数改变
     *
     * @param newCount 观众数
     */
    void onAudienceCountChanged(long newCount);

    /**
     * 主播获得点赞
     *
     * @param finalLikeCount
     * @param likeIncremental
     */
    void onLikeCountChanged(long finalLikeCount, String likeIncremental);

    /**
     * 收到主播赠送的礼物
     *
     * @param quickLiveGift 主播赠送的礼物信息
     * @param giftCombo     当前礼物的连击次数
     */
    void onSendGift(Gift quickLiveGift, int giftCombo);

    /**
     * 收到新的直播间协议消息
     *
     * @param qLiveDataBundle 新的直播间协议消息
     */
    void onReceiveMessage(QLiveDataBundle qLiveDataBundle);

    /**
     * 直播间信息发生变化
     *
     * @param liveInfo 直播间信息
     */
    void onRoomInfoUpdate(RoomHandler.LiveRoomInfo liveInfo);

    /**
     * 直播间成功结束，展示结果页
     *
     * @param endInfo 结束信息
     */
    void onLiveEnd(RoomHandler.LiveRoomEndInfo endInfo);

    /**
     * 直播需要进行转发
     */
    void onShareClick();


    /**
     * 直播间错误回调
     *
     * @param liveStreamId
     * @param errorCode    错误码
     * @param errorMsg     错误文案
     */
    void onEnterRoomError(String liveStreamId, String errorCode, String errorMsg);

}
