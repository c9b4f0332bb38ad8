/*
 * Native views over the page: holds the page's root view and web view they are placed against.
 */
package com.kwai.yoda.manager;

import android.view.View;

import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.interfaces.ViewComponentManager;

public class DefaultComponentManager implements ViewComponentManager {

    protected final View mRootView;
    protected final YodaBaseWebView mWebView;

    public DefaultComponentManager(View rootView, YodaBaseWebView webView) {
        mRootView = rootView;
        mWebView = webView;
    }
}
