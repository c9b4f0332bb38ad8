/*
 * Shows the face-verification web page in a Yoda WebView activity and passes the caller's listener
 * on to the page controller and to a JavaScript bridge function. startWebViewActivity stores the
 * listener in a static field before it launches the activity, because onCreateYoda and onCreate
 * read it later from that field. If a second launch happens first, its listener replaces the
 * earlier one.
 */
package com.kwai.middleware.facerecognition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.middleware.facerecognition.controller.FaceRecognitionActivityController;
import com.kwai.middleware.facerecognition.function.VerifyRealNameInfoFunction;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.v2.YodaWebViewActivity;

public class FaceRecognitionActivity extends YodaWebViewActivity {

    /**
     * Shared by every instance of this activity, so the listener from the most recent
     * startWebViewActivity call is the one that gets wired up.
     */
    private static OnFaceRecognitionListener sOnFaceRecognitionListener;
    /** The listener this page took, so that only this one is let go when the page finishes. */
    private OnFaceRecognitionListener mOnFaceRecognitionListener;

    public static void startWebViewActivity(Context context, LaunchModel launchModel, OnFaceRecognitionListener onFaceRecognitionListener) {
        sOnFaceRecognitionListener = onFaceRecognitionListener;
        Intent intent = new Intent(context, FaceRecognitionActivity.class);
        intent.putExtra("model", launchModel);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        FaceRecognitionLog.debugLog("start face recognition");
    }

    /**
     * The back key does nothing here, and super is not called, so the default back handling never
     * runs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The verifyRealNameInfo bridge function is registered only when the controller has
        // produced a WebView; otherwise the page cannot call it.
        if (mYodaController.getWebView() != null) {
            mYodaController.getWebView().getJavascriptBridge().registerFunction("component", "verifyRealNameInfo",
                    new VerifyRealNameInfoFunction(
                            this, mYodaController.getWebView(), sOnFaceRecognitionListener));
        }
    }

    @Override
    protected void onCreateYoda() {
        mOnFaceRecognitionListener = sOnFaceRecognitionListener;
        mYodaController = new FaceRecognitionActivityController(this, sOnFaceRecognitionListener);
        mYodaController.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished page lets go of its caller's listener; a page made again after a
        // configuration change still reads it, and a later start's listener stays.
        if (isFinishing() && sOnFaceRecognitionListener == mOnFaceRecognitionListener) {
            sOnFaceRecognitionListener = null;
        }
    }
}
