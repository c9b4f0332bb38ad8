/*
 * Hands title and status bar requests to the managers of the web view's host; nothing happens
 * for a view without a host.
 */
package com.kwai.yoda;

import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.interfaces.IYodaWebViewActivity;
import com.kwai.yoda.interfaces.StatusBarManager;
import com.kwai.yoda.interfaces.TitleBarManager;
import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.model.PageStyleParams;
import com.kwai.yoda.model.StatusBarParams;

/**
 * Unlike the page action helpers, these also drop the call when the params are null, so managers
 * only ever receive non-null params. The title and top bar calls reach the host's title bar
 * manager through titleBar. The status bar call looks up its own manager inline from the same
 * host.
 */
public final class TitleBarCallerKt {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private TitleBarCallerKt() {
    }

    public static void setTitle(YodaBaseWebView webView, ButtonParams params) {
        TitleBarManager manager = titleBar(webView);
        if (manager != null && params != null) {
            manager.setTitle(params);
        }
    }

    public static void setTopBarStyle(YodaBaseWebView webView, PageStyleParams params) {
        TitleBarManager manager = titleBar(webView);
        if (manager != null && params != null) {
            manager.setTopBarStyle(params);
        }
    }

    public static void setStatusBar(YodaBaseWebView webView, StatusBarParams params) {
        // This is the same two-step lookup as titleBar, but it asks the host for its status bar
        // manager.
        IYodaWebViewActivity host = webView == null ? null : webView.getManagerProvider();
        StatusBarManager manager = host == null ? null : host.getStatusBarManager();
        if (manager != null && params != null) {
            manager.setStatusBar(params);
        }
    }

    /**
     * Returns null when the web view or its host is missing, which makes both title bar calls do
     * nothing.
     */
    private static TitleBarManager titleBar(YodaBaseWebView webView) {
        IYodaWebViewActivity host = webView == null ? null : webView.getManagerProvider();
        return host == null ? null : host.getTitleBarManager();
    }
}
