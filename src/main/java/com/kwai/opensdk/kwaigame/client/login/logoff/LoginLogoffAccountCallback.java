/*
 * Told by LogoffAccountManager that the login may go on (no deletion pending, or the user gave it
 * up).
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

public interface LoginLogoffAccountCallback {

    void onNext();
}
