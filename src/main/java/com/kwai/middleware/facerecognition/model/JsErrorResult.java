/*
 * Immutable result that Gson turns into a JSON object with "result" and "error_msg" keys;
 * OnWebankFaceRecognitionListener builds one for each failed check before calling the JS callback.
 */
package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class JsErrorResult implements Serializable {

  private static final long serialVersionUID = -4781622475891758167L;

  @SerializedName("result")
  @JsErrorCode
  public final int mResult;

  @SerializedName("error_msg")
  public final String mErrorMsg;

  public JsErrorResult(@JsErrorCode int result, String errorMsg) {
    mResult = result;
    mErrorMsg = errorMsg;
  }
}
