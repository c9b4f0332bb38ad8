/*
 * The result of binding an account to another login platform: code, message and the platform.
 */
package com.kwai.common.user.account;

public class BindResult {

    private int resultCode;
    private String message;
    private String platform;

    public BindResult(int resultCode, String message, String platform) {
        this.resultCode = resultCode;
        this.message = message;
        this.platform = platform;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public String getPlatform() {
        return platform;
    }
}
