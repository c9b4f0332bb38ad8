/*
 * The signed-in game account: the SDK user id and token the game's server checks, whether the
 * account was just created, and the platform it signed in with.
 */
package com.kwai.common.user.account;

public class AccountModel {

    private String sdkUserId;
    private String sdkToken;
    private boolean newUser;
    private String platform;

    public AccountModel(String sdkUserId, String sdkToken, boolean newUser, String platform) {
        this.sdkUserId = sdkUserId;
        this.sdkToken = sdkToken;
        this.newUser = newUser;
        this.platform = platform;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public String getPlatform() {
        return platform;
    }
}
