/*
 * Told whenever the IM signal link becomes able or unable to send.
 */
package com.kwai.chat.sdk.client;

public interface SendAvailableStateChangeListener {
    void onSendAvailableStateChanged(boolean isSendAvailable);
}
