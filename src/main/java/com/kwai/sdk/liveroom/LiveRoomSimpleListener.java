/*
 * Adapter base for LiveRoomListener. Subclasses must implement the share-click and gift-sent
 * callbacks and may override the four room lifecycle callbacks. The like, audience, message,
 * pause, resume and room-info callbacks are final and empty, so every subclass drops those events.
 */
package com.kwai.sdk.liveroom;

import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;
import com.kwai.sdk.liveroom.model.Gift;

/**
 * 直播房间信息的回调接口
 */
public abstract class LiveRoomSimpleListener implements LiveRoomListener {

    /**
     * 直播间点赞数更新
     *
     * @param clickCount 点赞总数
     * @param userId     点赞用户id
     */
    public final void onLikeCountChanged(long clickCount, String userId) {

    }

    /**
     * 房间观看人数发生变化
     *
     * @param onlineCount 在线总数
     */
    public final void onAudienceCountChanged(long onlineCount) {

    }

    /**
     * 接收到直播间消息
     *
     * @param qLiveDataBundle 收到房间里的消息
     */
    public final void onReceiveMessage(QLiveDataBundle qLiveDataBundle) {

    }

    /**
     * 直播中主播画面暂停
     *
     * @param reason 暂停原因
     * @param time   开始暂停的时间
     */
    public final void onAuthorPause(ILivePlaySDK.AuthorPauseReason reason, long time) {

    }

    /**
     * 直播中主播画面恢复
     */
    public final void onAuthorResume() {

    }

    /**
     * 直播间信息更新
     *
     * @param roomInfo 直播间信息
     */
    public final void onRoomInfoUpdate(RoomHandler.LiveRoomInfo roomInfo) {

    }

    /**
     * 直播点击分享按钮的回调接口
     */
    public abstract void onShareClick();

    /**
     * 赠送礼物后调用
     *
     * @param gift  礼物
     * @param count 赠送数量
     */
    public abstract void onSendGift(Gift gift, int count);

    /**
     * A non-final no-op, like the three lifecycle callbacks below, so a subclass overrides only
     * the ones it needs.
     */
    @Override
    public void onEnterRoomStart(String liveRoomId) {

    }

    @Override
    public void onEnterRoomSuccess(String liveRoomId, LiveRoomHandler liveRoomHandler) {

    }

    /**
     * Both errorCode and errorMsg are ignored unless a subclass overrides this method.
     */
    @Override
    public void onEnterRoomError(String liveRoomId, String errorCode, String errorMsg) {

    }

    @Override
    public void onLiveEnd(RoomHandler.LiveRoomEndInfo liveRoomEndInfo) {

    }
}
