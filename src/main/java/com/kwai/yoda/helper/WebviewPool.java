/*
 * Pools web views so they can be reused across activities. acquireWebView takes the oldest queued
 * view whose soft reference still holds and rebinds its MutableContextWrapper to the new activity;
 * when there is no such view, it builds one through the current creator. recycle resets a view,
 * points its wrapper at the application context and queues it again. Only views whose context is a
 * MutableContextWrapper enter the queue, which is what keeps the cast on reuse valid. One shared
 * instance is created lazily through the holder class.
 */
package com.kwai.yoda.helper;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.os.SystemClock;

import com.kwai.yoda.YodaWebView;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.util.ViewUtil;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.Queue;

public class WebviewPool {
    private static final WebViewCreator DEFAULT_CREATOR =
            activity -> new YodaWebView(
                    new MutableContextWrapper(ViewUtil.getFixedContext(activity)));

    /**
     * Soft references let the garbage collector drop idle pooled views under memory pressure; poll
     * still consumes a cleared entry, and acquire then treats it like an empty queue.
     */
    private Queue<SoftReference<YodaBaseWebView>> mWebViewQueue = new LinkedList<>();
    private WebViewCreator mCreator = DEFAULT_CREATOR;

    public static WebviewPool getInstance() {
        return LazyHolder.WEBVIEW_POOL;
    }

    private WebviewPool() {

    }

    public void recycle(YodaBaseWebView webView) {
        recycleWebviewInternal(webView);
    }

    public void setCreator(WebViewCreator creator) {
        mCreator = creator;
    }

    public YodaBaseWebView acquireWebView(Activity activity) {
        return acquireWebViewInternal(activity);
    }

    private YodaBaseWebView acquireWebViewInternal(Activity activity) {
        SoftReference<YodaBaseWebView> reference = mWebViewQueue.poll();
        YodaBaseWebView webView = null;
        if (reference != null) {
            webView = reference.get();
        }

        // Timing starts after the queue lookup, so the logged invoke time covers only creation or
        // rebinding.
        long start = SystemClock.elapsedRealtime();
        if (webView == null) {
            // If there is no any usable webview, create a new one.
            webView = mCreator.create(activity);
            webView.logInvokeTime(start);
        } else {
            // If there is a usable webview, set latest activity in current mutable context wrapper.
            MutableContextWrapper context =
                    (MutableContextWrapper) webView.getContext();
            context.setBaseContext(ViewUtil.getFixedContext(activity));
            webView.logInvokeTime(start);
            webView.logInitTime();
        }

        return webView;
    }

    private void recycleWebviewInternal(YodaBaseWebView webView) {
        if (webView.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper context = (MutableContextWrapper)webView.getContext();
            // Moving the base to the application context stops the pooled view from holding on to
            // the activity it last served.
            context.setBaseContext(context.getApplicationContext());
            webView.reset();
            mWebViewQueue.offer(new SoftReference<>(webView));
        }
    }

    public interface WebViewCreator {
        YodaBaseWebView create(Activity activity);
    }

    private static final class LazyHolder {
        private static final WebviewPool WEBVIEW_POOL = new WebviewPool();
    }
}
