/*
 * Swipe from the left edge to leave the page: attached around the activity's content, it follows
 * a drag that starts within 20dp of the left edge and finishes the activity when the drag ends
 * past a third of the width; a shorter drag springs back. setSwipeBackEnable turns it on or off.
 */
package com.kwai.yoda.slide;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private final Activity mActivity;
    private View mContent;
    private boolean mEnable = true;
    private boolean mDragging;
    private float mDownX;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        if (child == null || child instanceof SwipeBackLayout) {
            return;
        }
        decor.removeView(child);
        addView(child);
        mContent = child;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSwipeBackEnable(boolean enable) {
        mEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mEnable && mContent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getX() < 20 * getResources().getDisplayMetrics().density) {
            mDownX = event.getX();
            mDragging = true;
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            return super.onTouchEvent(event);
        }
        float dx = Math.max(0, event.getX() - mDownX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mContent.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    mActivity.finish();
                } else {
                    mContent.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
