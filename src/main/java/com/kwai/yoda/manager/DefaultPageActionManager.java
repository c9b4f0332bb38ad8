/*
 * Carries out the page's actions in its activity. Behaviours: "back" steps back in history,
 * "close" leaves the page, "backOrClose" steps back or leaves when there is no history, "none"
 * and anything else do nothing. A title button runs its page action. The file chooser opens the
 * system picker (request code 200) and hands the picked file to the page's callback. Pull-down
 * "none" turns the refresh layout off.
 */
package com.kwai.yoda.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;

import com.kwai.yoda.R;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.helper.StatusBarHelper;
import com.kwai.yoda.interfaces.PageActionManager;
import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.model.PullDownTypeParams;

public class DefaultPageActionManager implements PageActionManager {

    public static final int FILE_CHOOSER_REQUEST_CODE = 200;

    protected Activity mWebViewActivity;
    protected YodaBaseWebView mWebView;
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMsg;

    public DefaultPageActionManager(Activity activity, YodaBaseWebView webView) {
        mWebViewActivity = activity;
        mWebView = webView;
    }

    @Override
    public void closePage(String behavior) {
        if ("back".equals(behavior)) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else if ("close".equals(behavior)) {
            close();
        } else if ("backOrClose".equals(behavior)) {
            backOrClose();
        }
    }

    @Override
    public void titleBarClicked(ButtonParams params) {
        if (params != null) {
            closePage(params.mPageAction);
        }
    }

    protected void backOrClose() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            close();
        }
    }

    protected void close() {
        resumeBar();
        mWebViewActivity.finish();
    }

    /** Gives the window its status bar back if the page had hidden it. */
    protected void resumeBar() {
        StatusBarHelper.statusBarFullScreenVisibility(mWebViewActivity.getWindow(), false);
    }

    @Override
    public void openFileChooser(String acceptType, boolean capture,
            ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg) {
        mFilePathCallback = filePathCallback;
        mUploadMsg = uploadMsg;
        Intent intent;
        if (capture) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(acceptType);
        }
        mWebViewActivity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    public void fileChoosed(Uri uri) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        } else if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(uri);
        }
        mFilePathCallback = null;
        mUploadMsg = null;
    }

    @Override
    public void setPullDownBehavior(PullDownTypeParams params) {
        View refresh = mWebViewActivity.findViewById(R.id.yoda_refresh_layout);
        if (refresh != null && params != null && params.mBehavior != null) {
            refresh.setEnabled(!"none".equals(params.mBehavior));
        }
    }
}
