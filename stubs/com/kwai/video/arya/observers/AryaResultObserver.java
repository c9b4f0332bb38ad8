/*
 * Stand-in for the Arya native engine's result callback (no jar exists): 0 for success, otherwise
 * an error code, with a message.
 */
package com.kwai.video.arya.observers;

public interface AryaResultObserver {
    void onResult(int errCode, String errMsg);
}
