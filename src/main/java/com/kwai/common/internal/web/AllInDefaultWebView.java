/*
 * The web view of the SDK's in-game pages (for example the live list). The page calls
 * window.KwaiGame.invoke(method, data); the call goes, on the main thread, to the modules'
 * JSBridgeProxy (KwaiAPIFactory's config listener) or, without one, straight to the registered
 * JS bridges.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwai.common.GlobalConfigListener;
import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;

public class AllInDefaultWebView extends BaseWebView {

    public static final String JS_OBJECT = "KwaiGame";
    private final WebViewJsBridgeProxyManager mBridgeManager = new WebViewJsBridgeProxyManager();

    public AllInDefaultWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                JSBridgeProxy proxy = proxy();
                if (proxy != null) {
                    proxy.onPageLoaded(view, getTitleBarListener());
                }
            }
        });
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void invoke(final String method, final String data) {
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(method, data);
                    }
                });
            }
        }, JS_OBJECT);
    }

    private static JSBridgeProxy proxy() {
        GlobalConfigListener listener = KwaiAPIFactory.getGlobalConfigListener();
        return listener == null ? null : listener.getJsBridgeProxy();
    }

    /** Runs one JS call of the page; returns whether a bridge took it. */
    public boolean dispatch(String method, String data) {
        JSBridgeProxy proxy = proxy();
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (proxy != null) {
            return proxy.jsParser(this, getTitleBarListener(), activity, method, data);
        }
        return mBridgeManager.iFrameJSParser(this, method, data);
    }

    public void onDestroy() {
        removeJavascriptInterface(JS_OBJECT);
        stopLoading();
        destroy();
    }
}
