/*
 * Turns the end of the face-verification page into listener callbacks. Back navigation either
 * steps back through the WebView history or closes the page with a failure. On close, the result
 * the page left under the "resume" key is read and turned into a success or a failure call. The
 * listener is cleared at the end of close, so one page reports its result only once through close.
 */
package com.kwai.middleware.facerecognition;

import android.app.Activity;

import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.middleware.facerecognition.model.JsFaceValidateParams;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.kwai.yoda.manager.DefaultPageActionManager;
import com.kwai.yoda.util.GsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class FaceRecognitionPageActionManager extends DefaultPageActionManager {

    /**
     * Inside this package the override returns right away, so neither history navigation nor a
     * failure callback happens there.
     */
    private static final String KWAI_PACKAGE_NAME = "com.smile.gifmaker";
    // 类型 captcha 上报时转换为 "2"
    public static final String CAPTCHA = "captcha";
    public static final String CAPTCHA_TYPE = "2";
    private OnFaceRecognitionListener mOnFaceRecognitionListener;

    public FaceRecognitionPageActionManager(Activity activity, YodaBaseWebView yodaBaseWebView, OnFaceRecognitionListener onFaceRecognitionListener) {
        super(activity, yodaBaseWebView);
        mOnFaceRecognitionListener = onFaceRecognitionListener;
    }

    @Override
    protected void backOrClose() {
        // 在Kwai当中，不拦截物理返回键，交给快手处理
        if (KWAI_PACKAGE_NAME.equalsIgnoreCase(mWebViewActivity.getPackageName())) {
            return;
        }

        // The WebView calls and finish run on the UI thread.
        Utils.runOnUiThread(() -> {
            // With no WebView or no history left, the activity finishes and reports -1. Otherwise
            // the key only steps back one page.
            if (null == mWebView || !mWebView.canGoBack()) {
                resumeBar();
                mWebViewActivity.finish();
                if (mOnFaceRecognitionListener != null) {
                    mOnFaceRecognitionListener.onFailed(-1);
                    FaceRecognitionLog.debugLog("onFailed, backOrClose");
                }
            } else {
                mWebView.goBack();
            }
        });
    }

    @Override
    protected void close() {
        super.close();
        if (mOnFaceRecognitionListener == null) {
            return;
        }

        // The entry is removed rather than just read, so a later close cannot see the same result
        // again.
        JSONObject jsonObject = WebViewEventCommunication.getInstance().removePageData("resume");
        if (jsonObject != null) {
            JsFaceValidateParams faceParams = GsonUtil.fromJson(jsonObject.toString(), JsFaceValidateParams.class);
            if (faceParams == null || faceParams.mInputData == null) {
                mOnFaceRecognitionListener.onFailed(-1);
                FaceRecognitionLog.debugLog("onFailed, close faceParams == null || faceParams.mInputData == null");
            } else if (faceParams.mInputData.mResult == 1 && !TextUtils.isEmpty(faceParams.mInputData.mType) && !TextUtils.isEmpty(faceParams.mInputData.mToken)) {
                if (TextUtils.equals(faceParams.mInputData.mType, CAPTCHA)) {
                    faceParams.mInputData.mType = CAPTCHA_TYPE;
                }
                // On success both onValidated overloads fire: first with type and token, then with
                // a map of the same two values under the IDENTITY_VERIFY keys.
                mOnFaceRecognitionListener.onValidated(faceParams.mInputData.mType, faceParams.mInputData.mToken);

                HashMap<String, String> kLinkParams = new HashMap<>(4);
                kLinkParams.put(FaceRecognitionConstant.IDENTITY_VERIFY_TYPE, faceParams.mInputData.mType);
                kLinkParams.put(FaceRecognitionConstant.IDENTITY_VERIFY_TOKEN, faceParams.mInputData.mToken);
                mOnFaceRecognitionListener.onValidated(kLinkParams);
                FaceRecognitionLog.debugLog("onValidated, close");
            } else {
                mOnFaceRecognitionListener.onFailed(faceParams.mInputData.mResult);
                FaceRecognitionLog.debugLog("onFailed, close faceParams.mInputData has question");
            }
        } else {
            mOnFaceRecognitionListener.onFailed(-1);
            FaceRecognitionLog.debugLog("onFailed, close jsonObject is null");
        }
        // Cleared after reporting so that any later close returns early without calling back
        // again.
        mOnFaceRecognitionListener = null;
    }
}
