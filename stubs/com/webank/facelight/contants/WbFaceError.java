/*
 * Stand-in for the WeBank cloud face SDK's WbFaceError (vendor AAR): error domain, code and reason.
 */
package com.webank.facelight.contants;

public class WbFaceError {

    private final String mDomain;
    private final String mCode;
    private final String mReason;

    public WbFaceError(String domain, String code, String reason) {
        mDomain = domain;
        mCode = code;
        mReason = reason;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getCode() {
        return mCode;
    }

    public String getReason() {
        return mReason;
    }
}
