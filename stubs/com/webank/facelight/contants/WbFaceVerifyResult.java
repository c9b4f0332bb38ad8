/*
 * Stand-in for the WeBank cloud face SDK's verification result (vendor AAR): passed, or the error.
 */
package com.webank.facelight.contants;

public class WbFaceVerifyResult {

    private final WbFaceError mError;

    public WbFaceVerifyResult(WbFaceError error) {
        mError = error;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public WbFaceError getError() {
        return mError;
    }
}
