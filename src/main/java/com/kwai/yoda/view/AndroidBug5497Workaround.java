/*
 * Keeps a full-screen page's input fields above the soft keyboard: the content's child is
 * resized to the visible part of the window whenever that changes.
 */
package com.kwai.yoda.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class AndroidBug5497Workaround {

    private final View mChild;
    private final ViewGroup.LayoutParams mParams;
    private int mLastHeight;

    private AndroidBug5497Workaround(FrameLayout content) {
        mChild = content.getChildAt(0);
        mParams = mChild.getLayoutParams();
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    public static void assistActivity(View content) {
        new AndroidBug5497Workaround((FrameLayout) content);
    }

    private void resize() {
        Rect visible = new Rect();
        mChild.getWindowVisibleDisplayFrame(visible);
        int height = visible.bottom;
        if (height == mLastHeight || height <= 0) {
            return;
        }
        int full = mChild.getRootView().getHeight();
        // A keyboard covers more than a quarter of the screen; smaller changes are bars.
        mParams.height = full - height > full / 4 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
        mChild.requestLayout();
        mLastHeight = height;
    }
}
