/*
 * Stand-in for the WeBank cloud face SDK's FaceVerifyStatus (vendor AAR): the liveness mode asked for.
 */
package com.webank.facelight.ui;

public class FaceVerifyStatus {

    public enum Mode {
        REFLECTION
    }
}
