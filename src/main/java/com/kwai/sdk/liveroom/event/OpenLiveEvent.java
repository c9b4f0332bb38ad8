/*
 * Event contract with a single method that signals opening a live stream, identified by stream id
 * and anchor user id.
 */
package com.kwai.sdk.liveroom.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

public interface OpenLiveEvent {
    @KwaiEventMethod
    void openLive(String anchorUserId, String liveStreamId);
}
