/*
 * The SDK's web view: JavaScript and DOM storage on, and the title bar of the page container it
 * sits in (for pages that set the title bar's right button from JS).
 */
package com.kwai.common.internal.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    private WebViewJsBridgeProxyManager.TitleBarListener mTitleBarListener;

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public WebViewJsBridgeProxyManager.TitleBarListener getTitleBarListener() {
        return mTitleBarListener;
    }

    public void setTitleBarListener(WebViewJsBridgeProxyManager.TitleBarListener titleBarListener) {
        mTitleBarListener = titleBarListener;
    }
}
