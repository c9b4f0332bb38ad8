/*
 * The modules' handler of the SDK web pages' JS calls and web events, given to the SDK through
 * GlobalConfigListener.getJsBridgeProxy.
 */
package com.kwai.common.internal.config;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;

public interface JSBridgeProxy {

    /** Handles the page's call of methodName with its data; returns whether it was handled. */
    boolean jsParser(BaseWebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener,
                     Activity activity, String methodName, String data);

    void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions,
                                    int[] grantResults);

    void onDestory(String key);

    void syncCookie(String url);

    void onBackPressed(WebView webView, Activity activity);

    void onPageLoaded(WebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener);
}
