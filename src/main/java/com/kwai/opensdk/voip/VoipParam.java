/*
 * Plain holder for a room id and two auto-open flags; VoipClient.enterRoom validates it, and
 * ReportHelp copies its values into reports.
 */
package com.kwai.opensdk.voip;

/**
 * 语音房间参数实体
 */
public class VoipParam {
    /**
     * Null until set, and enterRoom rejects a null or empty id with error 8001 before any room
     * work. Both flags default to false.
     */
    private String roomId = null;

    private boolean autoOpenMic;//是否进入房间自动打开麦克风

    private boolean autoOpenSpeaker;//是否进入房间自动打开扬声器


    /**
     * 房间id
     *
     * @return 房间ID
     */
    public String getRoomId() {
        return roomId;
    }

    /**
     * 房间id字段
     *
     * @param roomId 房间id
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * return 是否加入房间自动打开mic
     */
    public boolean isAutoOpenMic() {
        return autoOpenMic;
    }

    /**
     * @param autoOpenMic true为进入房间自动打开mic
     */
    public void setAutoOpenMic(boolean autoOpenMic) {
        this.autoOpenMic = autoOpenMic;
    }

    /**
     * return 是否加入房间自动打开扬声器
     *
     * @return boolean 是否加入房间自动打开扬声器 true为自动打开
     */
    public boolean isAutoOpenSpeaker() {
        return autoOpenSpeaker;
    }

    /**
     * @param autoOpenSpeaker true为进入房间打开扬声器
     */
    public void setAutoOpenSpeaker(boolean autoOpenSpeaker) {
        this.autoOpenSpeaker = autoOpenSpeaker;
    }
}
