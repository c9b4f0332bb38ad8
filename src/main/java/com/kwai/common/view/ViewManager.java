/*
 * Places the SDK's own views over the game: attachActivity adds a view to the activity's content
 * frame (taking it from any earlier parent), detachedActivity takes it away again. The SDK's views
 * always live inside the activity, never in popup windows.
 */
package com.kwai.common.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewManager {

    private static final ViewManager INSTANCE = new ViewManager();

    public static ViewManager getInstance() {
        return INSTANCE;
    }

    private ViewManager() {
    }

    /** Views are attached inside the activity, so callers never place them as popups. */
    public boolean usePopup() {
        return false;
    }

    public void attachActivity(Activity activity, View view) {
        attachActivity(activity, view, false, false);
    }

    /**
     * Adds view on top of the activity's content; a null activity only takes it from its parent.
     * fullScreen gives a view without layout params the whole frame; bringToFront raises it over
     * views attached earlier.
     */
    public void attachActivity(Activity activity, View view, boolean fullScreen, boolean bringToFront) {
        if (view == null) {
            return;
        }
        removeFromParent(view);
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (view.getLayoutParams() == null) {
            int size = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        }
        content.addView(view);
        if (bringToFront) {
            view.bringToFront();
        }
    }

    /**
     * A placed view switched between full screen and a small window (its own layout params already
     * say which): it is laid out again, and a full-screen view is raised over the others.
     */
    public void update(View view, boolean fullScreen) {
        if (view == null || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        if (fullScreen) {
            view.bringToFront();
        }
        view.requestLayout();
    }

    public void detachedActivity(Activity activity, View view) {
        if (view != null) {
            removeFromParent(view);
        }
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
