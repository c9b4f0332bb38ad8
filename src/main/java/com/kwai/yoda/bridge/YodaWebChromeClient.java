/*
 * WebChromeClient for the Yoda web view. It sets the title bar from the page title when the launch
 * model has none. It sends file-chooser requests, in both the older openFileChooser forms and
 * onShowFileChooser, to PageActionCallerKt. It also drives bridge-script injection from progress
 * updates. On the second and later progress updates of a load, it once clears the injected flag
 * and starts InjectJavaScriptBridgeTask, provided the URL passes the security check. At 100 it
 * resets the task and clears the count. injectLocalJavaScriptBridge loads the asset script through
 * a javascript URL when the view is not yet injected.
 */
package com.kwai.yoda.bridge;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.yoda.PageActionCallerKt;
import com.kwai.yoda.TitleBarCallerKt;
import com.kwai.yoda.logger.ResultType;
import com.kwai.yoda.logger.YodaLogger;
import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.util.StringUtil;
import com.kwai.yoda.util.YodaLogUtil;

import java.util.Date;

public class YodaWebChromeClient extends WebChromeClient {

    private static final String TAG = "YodaWebChromeClient";

    private static final String PROGRESS_CHANGED_STRING_FORMAT = "systemTime = %tc, newProgress = %d";

    private static final String IMAGE_MIME_TYPE_PATTERN = "image/.*";
    private static final String VIDEO_MIME_TYPE_PATTERN = "video/.*";
    private static final String WILDCARD_MIME_TYPE = "*/*";
    private static final String CAMERA_CAPTURE = "camera";

    private YodaBaseWebView mWebView;

    /**
     * True once injection has been started for the current load; it stops later progress updates
     * from starting it again.
     */
    private boolean mInitCalled;
    /**
     * True after progress 100 has been handled for the current load.
     */
    private boolean mPageLoadFinished = false;
    private InjectJavaScriptBridgeTask mInjectJavaScriptBridgeTask;
    /**
     * Asset script text, read on first use and cached.
     */
    private String mInjectLocalJavaScript;

    public YodaWebChromeClient(YodaBaseWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onReceivedTitle(WebView webView, String pageTitle) {
        super.onReceivedTitle(webView, pageTitle);
        // A title from the launch model always takes priority; an "about:blank" title is ignored.
        if (TextUtils.isEmpty(mWebView.mLaunchModel.getTitle()) &&
                !pageTitle.equals("about:blank")) {
            ButtonParams p = new ButtonParams();
            p.mTitle = pageTitle;
            TitleBarCallerKt.setTitle(mWebView, p);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        doShowFileChooser(getAcceptType(null), false, null, uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Capture is on only when capture is exactly "camera".
        doShowFileChooser(acceptType, TextUtils.equals(CAMERA_CAPTURE, capture), null, uploadMsg);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        doShowFileChooser(getAcceptType(fileChooserParams.getAcceptTypes()),
            fileChooserParams.isCaptureEnabled(), filePathCallback, null);
        // Returning true tells WebView that the app handles the chooser and will deliver the
        // result through filePathCallback.
        return true;
    }

    private void doShowFileChooser(String acceptType, boolean capture, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg) {
        try {
            PageActionCallerKt.openFileChooser(mWebView, acceptType, capture, filePathCallback, uploadMsg);
        } catch (Throwable e) {
            e.printStackTrace();
            // The chooser did not open: an empty choice frees the page's file input again.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            } else if (uploadMsg != null) {
                uploadMsg.onReceiveValue(null);
            }
        }
    }

    private String getAcceptType(String[] acceptTypes) {
        if (acceptTypes != null && acceptTypes.length != 0) {
            for (String type : acceptTypes) {
                if (!TextUtils.isEmpty(type)) {
                    return type;
                }
            }
        }

        return WILDCARD_MIME_TYPE;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (!(view instanceof YodaBaseWebView)) {
            return;
        }
        // Adopts the view from the callback when the client was built with null.
        if (mWebView == null) {
            mWebView = (YodaBaseWebView) view;
        }

        if (YodaBaseWebView.detachedFromView(mWebView)) {
            return;
        }

        // Count of progress updates in this load; it is cleared at 100, so the next load starts
        // over.
        int count = mWebView.increaseProgressChangedCount();
        YodaLogUtil.d(TAG,
                StringUtil.format(PROGRESS_CHANGED_STRING_FORMAT, new Date(), newProgress) + ", count = " + count);

        if (mInjectJavaScriptBridgeTask == null) {
            mInjectJavaScriptBridgeTask = new InjectJavaScriptBridgeTask(this);
        }

        //低于两次的场景，mPageLoadFinished和mInitCalled肯定是false
        if (count < 2) {
            mPageLoadFinished = false;
            mInitCalled = false;
        } else if (!mInitCalled) { //防止多次progress大于2的情况，init方法多次被调用
            mInitCalled = true;
            //重置注入状态，重新注入JS
            mWebView.setInjected(false);
            if (mWebView.mSecurityPolicyChecker.checkUrl(mWebView.getLoadUrl())) {
                mInjectJavaScriptBridgeTask.start();
            } else {
                YodaLogger.reportWebViewLoadEvent(
                        mWebView,
                        ResultType.OTHER,
                        200,
                        "security policy check url return false");
            }
        }

        // Handled once per load: the task is reset and the count cleared, so the next load goes
        // through the same steps again.
        if (newProgress == 100 && !mPageLoadFinished) {
            mPageLoadFinished = true;
            mInjectJavaScriptBridgeTask.reset();
            mWebView.clearProgressChangedCount();
        }
        // Forwarded on every update that reaches here, whether or not injection ran.
        mWebView.setProgress(newProgress);
    }

    public boolean injected() {
        return mWebView != null && mWebView.injected();
    }

    public void injectLocalJavaScriptBridge() {
        if (mWebView == null) {
            return;
        }
        // The asset is read on the calling thread only while the cache is empty; an empty asset
        // causes nothing to be loaded.
        if (TextUtils.isEmpty(mInjectLocalJavaScript)) {
            mInjectLocalJavaScript = StringUtil.assetFile2Str(mWebView.getContext(), Const.JAVASCRIPT_FILE_NAME);
        }
        if (!mWebView.injected()) {
            // loadUrl must run on the UI thread, hence the post; the cache is checked again inside
            // the task.
            Utils.runOnUiThread(() -> {
                if (!TextUtils.isEmpty(mInjectLocalJavaScript)) {
                    mWebView.loadUrl(StringUtil.format(Const.JAVA_SCRIPT_PROTOCOL, mInjectLocalJavaScript));
                }
            });
        }
    }

    void cancelPendingTask() {
        // The task is created on the first progress update, so before that there is nothing to
        // reset.
        if (mInjectJavaScriptBridgeTask != null) {
            mInjectJavaScriptBridgeTask.reset();
        }
    }
}
