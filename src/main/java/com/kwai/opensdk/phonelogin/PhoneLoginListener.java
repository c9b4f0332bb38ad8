/*
 * Told when a phone login's own screen (SMS code entry, the operator's authorization) shows over
 * the caller's view and when it goes away.
 */
package com.kwai.opensdk.phonelogin;

public interface PhoneLoginListener {

    void onShowThirdView();

    void onHideThirdView();
}
