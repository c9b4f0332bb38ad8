/*
 * Lists the two room types, and each one carries a fixed int code.
 */
package com.kwai.sdk.liveroom;

/**
 * 直播间类型
 */
public enum LiveRoomType {
    /**
     * 普通直播
     */
    DEFAULT(0),
    LIVE(1);

    private final int mValue;

    LiveRoomType(int value) {
        mValue = value;
    }

}
