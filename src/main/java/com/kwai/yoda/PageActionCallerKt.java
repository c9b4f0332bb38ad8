/*
 * Hands page actions (close, file chooser, title button taps) to the page action manager of the
 * web view's host; nothing happens for a view without a host.
 */
package com.kwai.yoda;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.interfaces.IYodaWebViewActivity;
import com.kwai.yoda.interfaces.PageActionManager;
import com.kwai.yoda.model.ButtonParams;

/**
 * Static helpers that each find the host's page action manager through the private lookup and
 * forward their arguments unchanged. A null web view, a null host from getManagerProvider or a
 * null manager all end the call silently.
 */
public final class PageActionCallerKt {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private PageActionCallerKt() {
    }

    public static void closePage(YodaBaseWebView webView, String behavior) {
        PageActionManager manager = manager(webView);
        if (manager != null) {
            manager.closePage(behavior);
        }
    }

    /**
     * Both callbacks are handed over as given. When there is no manager, this code never calls
     * either one, so a caller waiting on them gets no answer.
     */
    public static void openFileChooser(YodaBaseWebView webView, String acceptType, boolean capture,
            ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg) {
        PageActionManager manager = manager(webView);
        if (manager != null) {
            manager.openFileChooser(acceptType, capture, filePathCallback, uploadMsg);
        }
    }

    public static void titleBarClicked(YodaBaseWebView webView, ButtonParams params) {
        PageActionManager manager = manager(webView);
        if (manager != null) {
            manager.titleBarClicked(params);
        }
    }

    /**
     * A null at either step yields null, which each caller treats as "do nothing".
     */
    private static PageActionManager manager(YodaBaseWebView webView) {
        IYodaWebViewActivity host = webView == null ? null : webView.getManagerProvider();
        return host == null ? null : host.getPageActionManager();
    }
}
