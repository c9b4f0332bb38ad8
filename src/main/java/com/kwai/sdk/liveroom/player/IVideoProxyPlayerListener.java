/*
 * Callback through which the player adapter reports events as a WHAT_ code plus a string payload:
 * JSON for errors and size changes, otherwise empty or null.
 */
package com.kwai.sdk.liveroom.player;

public interface IVideoProxyPlayerListener {

    int WHAT_ON_PREPARED = 1;
    int WHAT_ON_PLAY_START = 2;
    int WHAT_ON_COMPLETION = 3;
    int WHAT_ON_INFO = 4;
    int WHAT_ON_ERROR = 5;
    int WHAT_ON_VIDEO_SIZE_CHANGE = 6;

    int WHAT_ON_FIRST_FRAME = 7;
    int MEDIA_INFO_BUFFERING_START = 8;
    int MEDIA_INFO_BUFFERING_END = 9;

    /**
     * @param data 事件信息
     */
    void processMsg(int what, String data);

}
