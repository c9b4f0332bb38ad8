/*
 * Mutable anchor and stream id pair. clear() sets both to empty strings, not null.
 */
package com.kwai.sdk.liveroom.model;

public class LiveRoomInfo {
    public String anchorId;
    public String liveStreamId;

    public void clear() {
        anchorId = "";
        liveStreamId = "";
    }

}
