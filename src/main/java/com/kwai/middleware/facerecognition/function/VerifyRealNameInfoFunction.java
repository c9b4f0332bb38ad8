/*
 * Bridge function that hands the JS request data and callback name to the face-recognition
 * listener, then reports the bridge call as successful. The real verification outcome reaches the
 * page later through that callback, via the listener. setInvokeStartTimestamp should run before
 * handler, because the stored value is what the invoke event reports.
 */
package com.kwai.middleware.facerecognition.function;

import android.app.Activity;

import com.kwai.middleware.facerecognition.FaceRecognitionLog;
import com.kwai.middleware.facerecognition.OnFaceRecognitionListener;
import com.kwai.middleware.facerecognition.model.JsErrorCode;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.bridge.YodaException;
import com.kwai.yoda.function.FunctionResultParams;
import com.kwai.yoda.function.IFunction;
import com.kwai.yoda.logger.YodaLogger;
import com.kwai.yoda.util.GsonUtil;

import org.json.JSONException;

/**
 * JS 触发活体检测闭环
 */
public class VerifyRealNameInfoFunction implements IFunction {

  private Activity mActivity;

  private YodaBaseWebView mWebView;

  private long mInvokeStartTimestamp;

  private OnFaceRecognitionListener mOnFaceRecognitionListener;

  public VerifyRealNameInfoFunction(Activity activity, YodaBaseWebView webView,
      OnFaceRecognitionListener listener) {
    mActivity = activity;
    mWebView = webView;
    mOnFaceRecognitionListener = listener;
  }

  @Override
  public void handler(String nameSpace, String command, String data, String callback) throws YodaException, JSONException {
    // With no listener or no data it returns without calling the listener or reporting any invoke
    // event.
    if (mOnFaceRecognitionListener == null || data == null) {
      return;
    }
    mOnFaceRecognitionListener.onCloudFaceVerify(mActivity, mWebView, data, callback);
    FunctionResultParams params = new FunctionResultParams();
    // SUCCESS here means only that the request was passed on, not that the face check passed.
    params.mResult = JsErrorCode.SUCCESS;
    YodaLogger.reportBridgeInvokeEvent(mWebView, mInvokeStartTimestamp, nameSpace, command, GsonUtil.toJson(params), JsErrorCode.SUCCESS, null);
    FaceRecognitionLog.debugLog("VerifyRealNameInfoFunction handler sucecess");
  }

  @Override
  public void setInvokeStartTimestamp(long timestamp) {
    mInvokeStartTimestamp = timestamp;
  }
}
