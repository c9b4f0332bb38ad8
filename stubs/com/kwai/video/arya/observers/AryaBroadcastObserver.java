/*
 * Stand-in for the Arya native engine's live push observer (no jar exists): the push state
 * (Arya.LIVE_STATE_*) with an error code (0 = none) and a message.
 */
package com.kwai.video.arya.observers;

public interface AryaBroadcastObserver {
    void onLiveStateChanged(int state, int errCode, String msg);
}
