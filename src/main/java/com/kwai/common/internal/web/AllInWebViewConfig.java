/*
 * How AllInWebViewClient shows a page: window style, orientation, share option, and whether the
 * progress bar and the title bar are hidden.
 */
package com.kwai.common.internal.web;

import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.internal.web.model.AllInWebViewWindowStyle;

public class AllInWebViewConfig {

    private AllInWebViewWindowStyle windowStyle = AllInWebViewWindowStyle.FullScreen;
    private AllInWebViewOrientation orientation = AllInWebViewOrientation.AUTO;
    private int shareValue;
    private boolean hideProgressBar;
    private boolean hideToolBar;

    public AllInWebViewWindowStyle getWindowStyle() {
        return windowStyle;
    }

    public void setWindowStyle(AllInWebViewWindowStyle windowStyle) {
        this.windowStyle = windowStyle;
    }

    public AllInWebViewOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(AllInWebViewOrientation orientation) {
        this.orientation = orientation;
    }

    public int getShareValue() {
        return shareValue;
    }

    public void setShareValue(int shareValue) {
        this.shareValue = shareValue;
    }

    public boolean isHideProgressBar() {
        return hideProgressBar;
    }

    public void setHideProgressBar(boolean hideProgressBar) {
        this.hideProgressBar = hideProgressBar;
    }

    public boolean isHideToolBar() {
        return hideToolBar;
    }

    public void setHideToolBar(boolean hideToolBar) {
        this.hideToolBar = hideToolBar;
    }
}
