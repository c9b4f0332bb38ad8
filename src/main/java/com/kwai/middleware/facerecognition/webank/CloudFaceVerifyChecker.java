/*
 * Runs one WeBank cloud face verification for an activity and reports the outcome as a JsErrorCode
 * through OnCloudFaceVerifyResultListener. check builds a Bundle from the parsed JS input,
 * initialises the SDK with it, and only after the SDK's login callback succeeds starts the
 * verification screen. Each SDK outcome becomes one listener call: onCheckSuccess, or
 * onCheckFailure with USER_CANCELLED, FACE_VERIFY_ERROR or UNKNOWN_ERROR. The same activity is
 * used for both init and start.
 */
package com.kwai.middleware.facerecognition.webank;

import android.app.Activity;
import android.os.Bundle;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.facerecognition.model.JsErrorCode;
import com.kwai.middleware.facerecognition.model.JsVerifyRealNameInfoParams;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

public final class CloudFaceVerifyChecker {

  private static final String TAG = "CloudFaceVerifyChecker";
  /**
   * Error code that, together with the compare-server domain, is treated as the user cancelling.
   */
  private static final String FACE_VERIFY_ERROR_USER_CANCEL = "41000";
  private Activity mActivity;

  public CloudFaceVerifyChecker(Activity activity) {
    mActivity = activity;
  }

  public void check(JsVerifyRealNameInfoParams.InputData inputData,
      OnCloudFaceVerifyResultListener listener) {
    startCheck(inputData, listener);
  }

  private static Bundle getCloudFaceVerifyData(JsVerifyRealNameInfoParams.InputData inputData) {
    Bundle data = new Bundle();
    // The SDK input constructor is positional, so the argument order here, not the field order in
    // InputData, decides which value lands where; the mode is always REFLECTION.
    WbCloudFaceVerifySdk.InputData inputDataModel = new WbCloudFaceVerifySdk.InputData(
        inputData.mUserName,
        inputData.mIdType,
        inputData.mIdentity,
        inputData.mOrderNo,
        inputData.mOpenApiAppId,
        inputData.mOpenApiAppVersion,
        inputData.mOpenApiNonce,
        inputData.mOpenApiUserId,
        inputData.mOpenApiSign,
        FaceVerifyStatus.Mode.REFLECTION,
        inputData.mKeyLicence
    );
    data.putSerializable("inputData", inputDataModel);
    // With both SDK result pages off, the outcome reaches the web page only through the listener
    // and the JS callback.
    data.putBoolean("showSuccessPage", false);
    data.putBoolean("showFailPage", false);
    data.putString("colorMode", "white");
    return data;
  }

  private static String getClientGps() {
    String gps = "gps";
    InitCommonParams commonParams = Azeroth.get().getCommonParams();
    if (commonParams != null) {
      gps = "lgt=" + commonParams.getLongitude() + ";lat=" + commonParams.getLatitude();
    }
    return gps;
  }

  private void startCheck(JsVerifyRealNameInfoParams.InputData inputData, OnCloudFaceVerifyResultListener onCloudFaceVerifyResultListener) {
    WbCloudFaceVerifySdk.getInstance()
        .init(mActivity, getCloudFaceVerifyData(inputData), new WbCloudFaceVeirfyLoginListner() {
          @Override
          public void onLoginSuccess() {
            WbCloudFaceVerifySdk.getInstance()
                .startWbFaceVeirifySdk(mActivity, wbFaceVerifyResult -> {
                  // A null listener drops the result silently.
                  if (onCloudFaceVerifyResultListener == null) {
                    return;
                  }
                  if (wbFaceVerifyResult == null) {
                    onCloudFaceVerifyResultListener.onCheckFailure(JsErrorCode.FACE_VERIFY_ERROR,
                        "wbFaceVerifyResult is null");
                    return;
                  }
                  if (wbFaceVerifyResult.isSuccess()) {
                    onCloudFaceVerifyResultListener.onCheckSuccess();
                  } else {
                    WbFaceError wbFaceError = wbFaceVerifyResult.getError();
                    // Only domain WBFaceErrorDomainCompareServer with code 41000 counts as a
                    // cancel; any other error, or a missing one, reports FACE_VERIFY_ERROR. For
                    // example, the matching domain with code 41001 gives 427.
                    if (wbFaceError != null
                        && wbFaceError.getDomain().equals("WBFaceErrorDomainCompareServer")
                        && wbFaceError.getCode().equals(FACE_VERIFY_ERROR_USER_CANCEL)) {
                      onCloudFaceVerifyResultListener
                          .onCheckFailure(JsErrorCode.USER_CANCELLED, "user canceled");
                    } else {
                      onCloudFaceVerifyResultListener
                          .onCheckFailure(JsErrorCode.FACE_VERIFY_ERROR, "face verify error");
                    }
                  }
                });
          }

          @Override
          public void onLoginFailed(WbFaceError wbFaceError) {
            if (onCloudFaceVerifyResultListener != null) {
              onCloudFaceVerifyResultListener.onCheckFailure(JsErrorCode.UNKNOWN_ERROR, "unknow error");
            }
          }
        });
  }
}
