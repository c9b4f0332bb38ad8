/*
 * Supplies the face-recognition page with its WebView and its page-action manager on top of the
 * Yoda activity controller. findWebView builds a YodaWebView and inserts it, full size, into the
 * activity's R.id.yoda_refresh_layout container, so that layout must already be inflated when it
 * runs. getPageActionManager lazily creates one FaceRecognitionPageActionManager from the
 * activity, mWebView and the listener passed to the constructor.
 */
package com.kwai.middleware.facerecognition.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import com.kwai.middleware.facerecognition.FaceRecognitionPageActionManager;
import com.kwai.middleware.facerecognition.OnFaceRecognitionListener;
import com.kwai.middleware.facerecognition.R;
import com.kwai.yoda.YodaWebView;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.controller.YodaWebViewActivityController;
import com.kwai.yoda.interfaces.PageActionManager;

public class FaceRecognitionActivityController extends YodaWebViewActivityController {

  private OnFaceRecognitionListener mOnFaceRecognitionListener;
  private FaceRecognitionPageActionManager mPageActionManager;

  public FaceRecognitionActivityController(Activity activity, OnFaceRecognitionListener listener) {
    super(activity);
    mOnFaceRecognitionListener = listener;
  }

  @Override
  public PageActionManager getPageActionManager() {
    // Created on the first call and cached, so later calls return the same instance without
    // re-reading mWebView.
    if (mPageActionManager == null) {
      mPageActionManager =
          new FaceRecognitionPageActionManager(getActivity(), mWebView, mOnFaceRecognitionListener);
    }
    return mPageActionManager;
  }

  @Override
  protected YodaBaseWebView findWebView() {
    SwipeRefreshLayout view = getActivity()
        .findViewById(R.id.yoda_refresh_layout);
    YodaWebView webView = new YodaWebView(getFixedContext(getContext()));
    view.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    return webView;
  }

  private Context getFixedContext(Context context) {
    // Only API levels 21 and 22 get a context rebuilt from an empty Configuration; every other
    // level uses the given context unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return context.createConfigurationContext(new Configuration());
    }
    return context;
  }
}
