/*
 * Stand-in for the WeBank cloud face SDK's result listener (vendor AAR).
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {

    void onFinish(WbFaceVerifyResult result);
}
