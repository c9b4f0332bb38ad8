/*
 * Events of the IM signal link the app is told about: the link wants a service token, the token
 * was refused, or the link logged in again.
 */
package com.kwai.chat.sdk.client;

public interface KwaiLinkEventListener {
    void onLinkEventGetServiceToken();

    void onLinkEventInvalidServiceToken();

    void onLinkEventRelogin(int howManyCount, String message);
}
