/*
 * Callbacks for the outcome of face verification. Only onFailed must be implemented; the other
 * methods default to doing nothing. In FaceRecognitionPageActionManager, -1 marks a close with no
 * usable result, and any other code is the result value the page returned.
 */
package com.kwai.middleware.facerecognition;

import android.app.Activity;
import android.webkit.WebView;

import java.util.HashMap;

public interface OnFaceRecognitionListener {


    /**
     *
     * @param type              类型
     * @param checkToken        验证结果
     */
    default void onValidated(String type, String checkToken) {}

    /**
     *
     * @param map               结果map
     */
    default void onValidated(HashMap<String, String> map) {}

    /**
     *
     * @param resultCode               错误码
     */
    void onFailed(int resultCode);

    /**
     * @param webView           webview
     * @param context           context
     * @param identityHint      提示文字
     * @param params            请求的url的参数
     */
    default void onCloudFaceVerify(Activity context, WebView webView, String identityHint, String params) {}

}
