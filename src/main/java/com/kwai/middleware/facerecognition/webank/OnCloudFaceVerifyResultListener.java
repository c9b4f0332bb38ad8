/*
 * Receives one CloudFaceVerifyChecker outcome: success, or a JsErrorCode with a message.
 */
package com.kwai.middleware.facerecognition.webank;

import com.kwai.middleware.facerecognition.model.JsErrorCode;

public interface OnCloudFaceVerifyResultListener {

  void onCheckSuccess();

  void onCheckFailure(@JsErrorCode int errorCode, String errorMessage);
}
