/*
 * Stand-in for the Arya native engine's call observer (no jar exists): engine notices with a
 * member's user id and a code (Arya.NOTIFY_*), and the media server an engine is bound to.
 */
package com.kwai.video.arya.observers;

public interface AryaCallObserver {
    void onNotify(String userId, int code);

    void onMediaServerInfo(String channelId, String server, int port, boolean isRelay);
}
