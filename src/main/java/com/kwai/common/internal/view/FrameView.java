/*
 * A screen of the SDK shown inside the game's activity by FrameViewContainer, without an activity
 * of its own. The container calls attachActivity, then shows getView(); finish() takes it away
 * (detachedActivity). A frame opened by KwaiRouter answers its caller through sendResponse.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kwai.common.internal.router.KwaiRouter;

public abstract class FrameView {

    private Activity mActivity;
    private final Bundle mParams;
    protected boolean mIsAttach;
    FrameViewContainer mContainer;

    public FrameView(Activity activity, Bundle params) {
        mActivity = activity;
        mParams = params == null ? new Bundle() : params;
    }

    public abstract View getView();

    /** Reads the frame's parameters; subclasses call it when they need them. */
    public void processParams(Bundle params) {
    }

    public void attachActivity(Activity activity) {
        mActivity = activity;
        mIsAttach = true;
    }

    public void detachedActivity() {
        mIsAttach = false;
    }

    public void finish() {
        if (mContainer != null) {
            mContainer.removeFrame(this);
        } else if (mIsAttach) {
            detachedActivity();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Back closes the frame unless the frame overrides it (KwaiLiveView ignores it). */
    public void onBackPressed() {
        finish();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void runOnUiThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    /** Hands the frame's answer to the KwaiRouter request that opened it. */
    public void sendResponse(String response) {
        KwaiRouter.getInstance().response(mParams.getString(KwaiRouter.EXTRA_REQUEST_ID), response);
    }
}
