/*
 * Events of the KwaiLink service relayed to the app: token wanted or refused, a bad packet, a
 * re-login, a new app id and connect state changes (old state, new state).
 */
package com.kwai.chat.kwailink.client;

public interface LinkEventListener {
    void onLinkEventGetServiceToken();

    void onLinkEventInvalidPacket();

    void onLinkEventInvalidServiceToken();

    void onLinkEventRelogin(int code, String msg);

    void onLinkEventAppIdUpdated(int appId);

    void onLinkEventConnectStateChanged(int oldState, int newState);
}
