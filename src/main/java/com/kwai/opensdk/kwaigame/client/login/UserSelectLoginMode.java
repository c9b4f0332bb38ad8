/*
 * The login panel the user picked in the permission dialog: maker's app, phone number with SMS
 * code, or the operator's one-tap login.
 */
package com.kwai.opensdk.kwaigame.client.login;

public enum UserSelectLoginMode {
    KWAI_LOGIN,
    PHONE_NUM_LOGIN,
    QUICK_LOGIN
}
