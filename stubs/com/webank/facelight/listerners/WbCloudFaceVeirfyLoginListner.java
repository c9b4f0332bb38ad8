/*
 * Stand-in for the WeBank cloud face SDK's login listener (vendor AAR; the SDK's own spelling).
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {

    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
