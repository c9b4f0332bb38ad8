/*
 * Runs a Yoda page inside a YodaWebViewFragment: a pooled web view in the fragment's
 * yoda_refresh_layout, bound to the "model" argument and a HybridSecurityPolicyChecker, with the
 * fragment's title bar and page actions ("close" pops the fragment). The window's status bar
 * belongs to the activity, so the page gets no status bar manager here. Lifecycle and back key
 * reach the page as events.
 */
package com.kwai.yoda.controller;

import android.view.View;
import android.view.ViewGroup;

import com.kwai.yoda.R;
import com.kwai.yoda.YodaBridge;
import com.kwai.yoda.YodaWebViewFragment;
import com.kwai.yoda.bridge.WebViewHelper;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.kwai.yoda.helper.WebviewPool;
import com.kwai.yoda.hybrid.HybridSecurityPolicyChecker;
import com.kwai.yoda.interfaces.IYodaWebViewActivity;
import com.kwai.yoda.interfaces.PageActionManager;
import com.kwai.yoda.interfaces.StatusBarManager;
import com.kwai.yoda.interfaces.TitleBarManager;
import com.kwai.yoda.interfaces.ViewComponentManager;
import com.kwai.yoda.manager.DefaultComponentManager;
import com.kwai.yoda.manager.DefaultPageActionManager;
import com.kwai.yoda.manager.DefaultTitleBarManager;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.util.StringUtil;

public class YodaWebViewFragmentController implements IYodaWebViewActivity {

    private final YodaWebViewFragment mFragment;
    private YodaBaseWebView mWebView;
    private TitleBarManager mTitleBarManager;
    private ViewComponentManager mViewComponentManager;
    private PageActionManager mPageActionManager;
    private boolean mForeground = true;

    public YodaWebViewFragmentController(YodaWebViewFragment fragment) {
        mFragment = fragment;
    }

    public void onViewCreated() {
        View root = mFragment.getView();
        ViewGroup container = root.findViewById(R.id.yoda_refresh_layout);
        mWebView = WebviewPool.getInstance().acquireWebView(mFragment.getActivity());
        container.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setManagerProvider(this);
        mWebView.setSecurityPolicyChecker(new HybridSecurityPolicyChecker());
        LaunchModel model = mFragment.getArguments() == null ? null
                : (LaunchModel) mFragment.getArguments().getSerializable("model");
        WebViewHelper.launch(mWebView, model);
    }

    public void onStart() {
        mForeground = YodaBridge.get().isForeground();
    }

    public void onResume() {
        mWebView.onResume();
        WebViewEventCommunication.getInstance().dispatchEventListener(mWebView, "resume",
                StringUtil.format("{'type': '%s'}", mForeground ? "pageResume" : "appResume"));
    }

    public void onPause() {
        mWebView.onPause();
        WebViewEventCommunication.getInstance().dispatchEventListener(mWebView, "pause",
                "{'type': 'pagePause'}");
    }

    /** Stops the page's loading while the fragment is hidden. */
    public void onStop() {
        mWebView.stopLoading();
    }

    public void onDestroy() {
        mWebView.destroy();
    }

    /**
     * True when the page keeps the back key: its behaviour is "none", or it has history to step
     * back through; false lets the host handle it.
     */
    public boolean interceptBackPress() {
        String behavior = mWebView.getRunTimeState().getPhysicalBackBehavior();
        WebViewEventCommunication.getInstance().dispatchEventListener(mWebView,
                "physical-back-button", StringUtil.format("{'behavior': '%s'}", behavior));
        if ("none".equals(behavior)) {
            return true;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_default_webview;
    }

    @Override
    public YodaBaseWebView getWebView() {
        return mWebView;
    }

    @Override
    public TitleBarManager getTitleBarManager() {
        if (mTitleBarManager == null) {
            mTitleBarManager = new DefaultTitleBarManager(
                    mFragment.getView().findViewById(R.id.title_layout), mWebView);
        }
        return mTitleBarManager;
    }

    @Override
    public StatusBarManager getStatusBarManager() {
        return null;
    }

    @Override
    public ViewComponentManager getViewComponentManager() {
        if (mViewComponentManager == null) {
            mViewComponentManager = new DefaultComponentManager(mFragment.getView(), mWebView);
        }
        return mViewComponentManager;
    }

    @Override
    public PageActionManager getPageActionManager() {
        if (mPageActionManager == null) {
            mPageActionManager = new DefaultPageActionManager(mFragment.getActivity(), mWebView) {
                @Override
                protected void close() {
                    mFragment.closePage();
                }
            };
        }
        return mPageActionManager;
    }
}
