/*
 * Holds the SDK frames shown over one activity: a full-size layer attached through ViewManager,
 * with the newest frame on top. When the last frame finishes the layer goes away; getCurrent()
 * returns the container in use, or null.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.common.view.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class FrameViewContainer {

    private static FrameViewContainer sCurrent;

    private final Activity mActivity;
    private final FrameLayout mLayer;
    private final List<FrameView> mFrames = new ArrayList<>();

    public static FrameViewContainer getCurrent() {
        return sCurrent;
    }

    public static FrameViewContainer newInstance(Activity activity) {
        if (sCurrent != null) {
            sCurrent.close();
        }
        sCurrent = new FrameViewContainer(activity);
        return sCurrent;
    }

    private FrameViewContainer(Activity activity) {
        mActivity = activity;
        mLayer = new FrameLayout(activity);
        mLayer.setClickable(true);
        mLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ViewManager.getInstance().attachActivity(activity, mLayer, true, true);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void addFrame(FrameView frame) {
        frame.mContainer = this;
        mFrames.add(frame);
        frame.attachActivity(mActivity);
        View view = frame.getView();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mLayer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    void removeFrame(FrameView frame) {
        if (!mFrames.remove(frame)) {
            return;
        }
        View view = frame.getView();
        if (view != null) {
            mLayer.removeView(view);
        }
        frame.mContainer = null;
        frame.detachedActivity();
        if (mFrames.isEmpty()) {
            close();
        }
    }

    private void close() {
        for (FrameView frame : new ArrayList<>(mFrames)) {
            removeFrame(frame);
        }
        ViewManager.getInstance().detachedActivity(mActivity, mLayer);
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (FrameView frame : new ArrayList<>(mFrames)) {
            frame.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back goes to the top frame; returns whether it was used. */
    public boolean onBackPressed() {
        if (mFrames.isEmpty()) {
            return false;
        }
        mFrames.get(mFrames.size() - 1).onBackPressed();
        return true;
    }
}
