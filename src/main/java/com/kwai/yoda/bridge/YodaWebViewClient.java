/*
 * Page client of the Yoda web view: keeps the page url current, answers requests for files of
 * offline packages from the local copy (when offline packages are on), and on a failed main
 * page reports the load error and, if the launch model asks for it, shows an error page.
 */
package com.kwai.yoda.bridge;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwai.yoda.Yoda;
import com.kwai.yoda.cache.ResourceCache;
import com.kwai.yoda.logger.ResultType;
import com.kwai.yoda.logger.YodaLogger;

public class YodaWebViewClient extends WebViewClient {

    private final YodaBaseWebView mWebView;

    public YodaWebViewClient(YodaBaseWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mWebView.setLoadUrl(url);
        mWebView.setInjected(false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebView.logTimeDataTypeEvent("page_finished");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Yoda.get().getConfig() != null && Yoda.get().getConfig().isOfflinePackageEnable()) {
            WebResourceResponse response = ResourceCache.getResponse(request.getUrl().toString());
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (!request.isForMainFrame()) {
            return;
        }
        YodaLogger.reportWebViewLoadEvent(mWebView, ResultType.OTHER, error.getErrorCode(),
                String.valueOf(error.getDescription()));
        if (mWebView.getLaunchModel() != null && mWebView.getLaunchModel().isEnableErrorPage()) {
            view.loadDataWithBaseURL(null, "<html><body><p>" + error.getErrorCode()
                    + "</p></body></html>", "text/html", "utf-8", null);
        }
    }
}
