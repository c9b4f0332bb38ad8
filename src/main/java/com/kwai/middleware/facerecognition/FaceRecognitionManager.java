/*
 * Turns a FaceRecognitionBaseRequest into a Yoda LaunchModel and opens FaceRecognitionActivity
 * with it. It keeps no state: get builds a fresh instance on every call.
 */
package com.kwai.middleware.facerecognition;

import com.kwai.yoda.Yoda;
import com.kwai.yoda.model.LaunchModel;

public class FaceRecognitionManager {

    public static FaceRecognitionManager get() {
        return new FaceRecognitionManager();
    }

    private FaceRecognitionManager() {
    }

    public void startFaceRecognition(FaceRecognitionBaseRequest faceRecognitionBaseRequest) {
        // Without a Yoda config it logs and returns. The listener is never called, so the caller
        // receives no failure callback.
        if (Yoda.get().getConfig() == null) {
            FaceRecognitionLog.debugLog("Yoda.get().getConfig() is null, so return");
            return;
        }
        if (faceRecognitionBaseRequest == null ) {
            return;
        }
        // The error page is always on and slide-back is set to "none" for every launch, whatever
        // the request says.
        LaunchModel.Builder builder = new LaunchModel.Builder(faceRecognitionBaseRequest.getUrl())
                .setEnableErrorPage(true)
                .setSlideBackBehavior("none");
        int titleColor = faceRecognitionBaseRequest.getTitleColor();
        // As in the request builder, a colour of 0 is treated as unset and the LaunchModel default
        // applies.
        if (titleColor != 0) {
            builder.setTitleColor(titleColor);
        }
        int topBarBgColor = faceRecognitionBaseRequest.getTopBarBgColor();
        if (topBarBgColor != 0) {
            builder.setTopBarBgColor(topBarBgColor);
        }
        int webViewBgColor = faceRecognitionBaseRequest.getWebViewBgColor();
        if (webViewBgColor != 0) {
            builder.setWebViewBgColor(webViewBgColor);
        }

        LaunchModel launchModel = builder.build();
        // Without an activity nothing starts, and again no callback fires.
        if (faceRecognitionBaseRequest.getActivity() != null) {
            FaceRecognitionActivity.startWebViewActivity(
                    faceRecognitionBaseRequest.getActivity(), launchModel, faceRecognitionBaseRequest.getOnFaceRecognitionListener());
        }
    }
}
