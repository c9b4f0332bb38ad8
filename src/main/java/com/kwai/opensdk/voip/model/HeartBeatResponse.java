/*
 * Gson-mapped heartbeat reply giving the period until the next heartbeat, the room status and
 * whether the caller is in the room.
 */
package com.kwai.opensdk.voip.model;

import com.google.gson.annotations.SerializedName;

public class HeartBeatResponse extends BaseResponse {

    @SerializedName("heartbeat_period")
    long nextTime;

    @SerializedName("room_status")
    int roomStatus;

    @SerializedName("in_room")
    boolean inRoom;

    public int getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.roomStatus = roomStatus;
    }

    public long getNextTime() {
        return nextTime;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }
    /**
     * Only status 1 counts as usable, so any other value reads as not usable, including the
     * default 0 left when the key is absent.
     */
    public boolean roomIsUseable(){
        return roomStatus==1;
    }

    public boolean isInRoom(){
        return inRoom;
    }
}
