/*
 * Wraps a RoomHandler for one entered room and adds server calls keyed by that room's live stream
 * id. Gift lists are read from the shared GiftStore first and fetched from ServerApi only when the
 * store has none. Comments and likes go straight to the server, while exit and room info are
 * delegated to the RoomHandler.
 */
package com.kwai.sdk.liveroom;

import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.opensdk.livecommon.http.HttpResponse;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.serverapi.ServerApi;
import com.kwai.sdk.liveroom.store.GiftStore;

import java.util.List;

/**
 * 进入直播间后可以获得的直播间操作对象
 */
public class LiveRoomHandler {

    private RoomHandler mRoomHandler;

    /**
     * Null until setLiveStreamId is called; gift-list, comment and like requests pass it along as
     * is.
     */
    private String mLiveStreamId = null;

    public LiveRoomHandler(RoomHandler roomHandler) {
        mRoomHandler = roomHandler;
    }

    /**
     * 当前直播间的ID
     *
     * @param id
     */
    public void setLiveStreamId(String id) {
        this.mLiveStreamId = id;
    }

    /**
     * 获取礼物面板：用户点击直播间送礼按钮后，会去获取礼物配置，然后显示给用户直播礼物面板
     */
    public HttpResponse<List<Gift>> getGiftPanel() {
        GiftStore store = GiftStore.getInstance();
        HttpResponse response;
        // When the store has nothing, the server response is saved and then read back from the
        // store, so callers always get what GiftStore holds rather than the raw response.
        if (store.hasGiftPanel()) {
            response = store.getGiftPanel();
        } else {
            response = ServerApi.getGiftsPanel(mLiveStreamId);
            store.saveGiftsPanel(response);
            response = store.getGiftPanel();
        }
        return response;
    }

    /**
     * 获取礼物以显示在直播间：用户点击直播间送礼按钮后，会去获取礼物配置，然后显示给用户直播礼物面板
     */
    public HttpResponse<List<Gift>> getGiftDisplay() {
        GiftStore store = GiftStore.getInstance();
        HttpResponse response;
        // Same store-first pattern as getGiftPanel, but with the separate display list in
        // GiftStore.
        if (store.hasGiftsDisplay()) {
            response = store.getGiftsDisplay();
        } else {
            response = ServerApi.getGiftsDisplay(mLiveStreamId);
            store.saveGiftsDisplay(response);
            response = store.getGiftsDisplay();
        }
        return response;
    }

    /**
     * 发送评论
     *
     * @param comment 评论内容
     */
    public HttpResponse sendComment(String comment) {
        return ServerApi.sendComment(mLiveStreamId, comment);
    }

    /**
     * 点赞
     */
    public HttpResponse sendLike() {
        return ServerApi.sendLike(mLiveStreamId);
    }

    /**
     * 送礼,直接调用accountType即可
     *
     * @param batchSize 礼物数
     */
    public HttpResponse sendGift(String seqId, int giftId, int batchSize,
            String comboKey, long clientTimestamp) {
        // Unlike the other requests, the stream id is not passed, so a gift is sent with only its
        // own arguments.
        return ServerApi.sendGift(seqId, giftId, batchSize, comboKey,
                clientTimestamp);
    }

    /**
     * 主动退出房间，销毁直播间相关资源
     */
    public void exitRoom() {
        // Delegates to the wrapped handler; mLiveStreamId is not cleared.
        mRoomHandler.exitRoom();
    }

    /**
     * 获取本场直播间的可用数据
     *
     * @return
     */
    public RoomHandler.LiveRoomInfo getRoomInfo() {
        return mRoomHandler.getPreparedRoomInfo();
    }

}
