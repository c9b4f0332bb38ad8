/*
 * Single-method callback interface, so it can be implemented with a lambda.
 */
package com.kwai.sdk.liveroom;

public interface LiveRoomStartLiveListener {

    void didClickStartLiveInLiveronmList();
}
