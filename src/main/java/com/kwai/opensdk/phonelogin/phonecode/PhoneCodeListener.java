/*
 * Outcome of sending an SMS login code.
 */
package com.kwai.opensdk.phonelogin.phonecode;

public interface PhoneCodeListener {

    void onSendSuccess();

    void onSendFailure(int errorCode, String errorMsg);
}
