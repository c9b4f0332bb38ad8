/*
 * Bridges a JS real-name verification request to CloudFaceVerifyChecker and answers the page's
 * callback. onCloudFaceVerify parses the JSON data, starts a check on the given activity, and
 * sends a JsSuccessResult or a JsErrorResult back to the WebView through
 * FaceRecognitionUtils.callJS, using the callback name from JS.
 */
package com.kwai.middleware.facerecognition.webank;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.kwai.middleware.facerecognition.FaceRecognitionUtils;
import com.kwai.middleware.facerecognition.OnFaceRecognitionListener;
import com.kwai.middleware.facerecognition.model.JsErrorCode;
import com.kwai.middleware.facerecognition.model.JsErrorResult;
import com.kwai.middleware.facerecognition.model.JsSuccessResult;
import com.kwai.middleware.facerecognition.model.JsVerifyRealNameInfoParams;
import com.kwai.yoda.util.GsonUtil;

import java.util.HashMap;

public class OnWebankFaceRecognitionListener implements OnFaceRecognitionListener {

  @Override
  public void onCloudFaceVerify(Activity activity, WebView webView, String data, String callback) {
    JsVerifyRealNameInfoParams jsParams = GsonUtil
        .fromJson(data, JsVerifyRealNameInfoParams.class);
    // Unparseable JSON or a missing "data" object ends here, so the JS callback is never called.
    if (jsParams == null || jsParams.mInputData == null) {
      return;
    }
    new CloudFaceVerifyChecker(activity).check(jsParams.mInputData, new OnCloudFaceVerifyResultListener() {
      @Override
      public void onCheckSuccess() {
        FaceRecognitionUtils.callJS(webView, callback, new JsSuccessResult());
      }

      @Override
      public void onCheckFailure(@JsErrorCode int errorCode, String errorMessage) {
        // Failure results are delivered on the main thread: called directly when already there,
        // otherwise posted through runOnUiThread with the same code and message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
          FaceRecognitionUtils.callJS(webView, callback, new JsErrorResult(errorCode, errorMessage));
        } else {
          activity.runOnUiThread(() -> {
            FaceRecognitionUtils
                .callJS(webView, callback, new JsErrorResult(errorCode, errorMessage));
          });
        }
      }
    });
  }

  @Override
  public void onValidated(HashMap<String, String> hashMap) {
  }

  @Override
  public void onFailed(int resultCode) {
  }
}
