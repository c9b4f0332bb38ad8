/*
 * Runs a Yoda page inside an activity (the v2 activity hands everything to it): lays out
 * layout_default_webview, gets the web view (findWebView: a pooled one in yoda_refresh_layout),
 * binds it to this controller, the "model" extra and a HybridSecurityPolicyChecker, applies the
 * model's title, bars, colours and pull-down, adds the back button and loads the page. A missing
 * model or url finishes the activity. It then passes back key, resume, pause and destroy on to
 * the page.
 */
package com.kwai.yoda.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.yoda.PageActionCallerKt;
import com.kwai.yoda.R;
import com.kwai.yoda.TitleBarCallerKt;
import com.kwai.yoda.YodaBridge;
import com.kwai.yoda.bridge.WebViewHelper;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.kwai.yoda.helper.WebviewPool;
import com.kwai.yoda.hybrid.ActivityUtil;
import com.kwai.yoda.hybrid.HybridSecurityPolicyChecker;
import com.kwai.yoda.interfaces.IYodaWebViewActivity;
import com.kwai.yoda.interfaces.PageActionManager;
import com.kwai.yoda.interfaces.StatusBarManager;
import com.kwai.yoda.interfaces.TitleBarManager;
import com.kwai.yoda.interfaces.ViewComponentManager;
import com.kwai.yoda.manager.DefaultComponentManager;
import com.kwai.yoda.manager.DefaultPageActionManager;
import com.kwai.yoda.manager.DefaultStatusBarManager;
import com.kwai.yoda.manager.DefaultTitleBarManager;
import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.model.PageStyleParams;
import com.kwai.yoda.model.PullDownTypeParams;
import com.kwai.yoda.util.ColorUtil;
import com.kwai.yoda.util.StringUtil;
import com.kwai.yoda.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YodaWebViewActivityController implements IYodaWebViewActivity {

    private final Activity mActivity;
    protected YodaBaseWebView mWebView;
    private LaunchModel mLaunchModel;
    private TitleBarManager mTitleBarManager;
    private StatusBarManager mStatusBarManager;
    private ViewComponentManager mViewComponentManager;
    private PageActionManager mPageActionManager;
    private boolean mForeground = true;

    public YodaWebViewActivityController(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public void onCreate() {
        // The content view must be set first: findWebView looks up yoda_refresh_layout in it.
        mActivity.setContentView(getLayoutResId());
        mLaunchModel = (LaunchModel) mActivity.getIntent().getSerializableExtra("model");
        // The web view is acquired and added to the layout before the model is checked, so it is
        // in place even when the activity then finishes.
        mWebView = findWebView();
        if (mLaunchModel == null || TextUtils.isEmpty(mLaunchModel.getUrl())) {
            mActivity.finish();
            return;
        }
        // Provider, model and checker are bound before launch, which reads the checker to decide
        // whether to set the account cookies for the url.
        mWebView.setManagerProvider(this);
        mWebView.setLaunchModel(mLaunchModel);
        mWebView.setSecurityPolicyChecker(new HybridSecurityPolicyChecker());
        // A background colour is applied only when the model's string passes
        // ColorUtil.matchColorString; otherwise the view keeps its own.
        if (ColorUtil.matchColorString(mLaunchModel.getWebViewBgColor())) {
            mWebView.setBackgroundColor(Color.parseColor(mLaunchModel.getWebViewBgColor()));
        }
        View statusSpace = mActivity.findViewById(R.id.status_space);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusSpace.getLayoutParams();
        // The spacer takes the status bar's height, so content under a transparent status bar
        // starts below it.
        params.height = ViewUtil.getStatusBarHeight(mActivity);
        statusSpace.setLayoutParams(params);
        // Launch runs the config interceptors and sets the model on the view again, so the title,
        // bars and pull-down applied next read the adjusted model.
        WebViewHelper.launch(mWebView, mLaunchModel);
        applyLaunchModel(mLaunchModel);
        addBackButton();
    }

    private void applyLaunchModel(LaunchModel model) {
        ButtonParams title = new ButtonParams();
        title.mTitle = model.getTitle();
        title.mTextColor = model.getTitleColor();
        TitleBarCallerKt.setTitle(mWebView, title);
        PageStyleParams style = new PageStyleParams();
        style.mPosition = model.getTopBarPosition();
        style.mBackgroundColor = model.getTopBarBgColor();
        style.mBorderBottomColor = model.getTopBarBorderColor();
        style.mStatusBarColorType = model.getStatusBarColorType();
        TitleBarCallerKt.setTopBarStyle(mWebView, style);
        // Dark status-bar icons for the "dark" and "default" types, case ignored; any other value,
        // e.g. "light", gives light icons.
        boolean darkIcons = "dark".equalsIgnoreCase(model.getStatusBarColorType())
                || "default".equalsIgnoreCase(model.getStatusBarColorType());
        ViewUtil.setStatusBarColor(mActivity, Color.TRANSPARENT, darkIcons);
        PullDownTypeParams pullDown = new PullDownTypeParams();
        pullDown.mBehavior = model.getBounceStyle();
        // getPageActionManager creates the manager on first use, bound to the current web view.
        getPageActionManager().setPullDownBehavior(pullDown);
    }

    private void addBackButton() {
        ButtonParams back = new ButtonParams();
        back.mButtonId = ButtonParams.PositionId.LEFT1;
        back.mImage = ButtonParams.Icon.BACK.mValue;
        back.mRole = "left1_close";
        back.mPageAction = "backOrClose";
        back.mViewType = "imageView";
        // The button is recorded in the page's run-time state under LEFT1 as well as drawn, so the
        // state reflects what the title bar shows; it acts as "backOrClose".
        mWebView.getRunTimeState().addTitleButtonInfoMap(ButtonParams.PositionId.LEFT1.mValue, back);
        getTitleBarManager().addTitleButton(back);
    }

    /** A pooled web view filling yoda_refresh_layout. */
    protected YodaBaseWebView findWebView() {
        // Subclasses may override this to supply another web view; onCreate uses whatever is
        // returned for every later step.
        ViewGroup container = mActivity.findViewById(R.id.yoda_refresh_layout);
        YodaBaseWebView webView = WebviewPool.getInstance().acquireWebView(mActivity);
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    /** The page learns of the back key, then its back behaviour runs ("none": nothing). */
    public void onBackPressed() {
        String behavior = mWebView.getRunTimeState().getPhysicalBackBehavior();
        try {
            // The page gets the event first, e.g. {"behavior":"backOrClose"}, and then closePage
            // runs that same behavior.
            WebViewEventCommunication.getInstance().dispatchEventListener(mWebView,
                    "physical-back-button", new JSONObject().put("behavior", behavior).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PageActionCallerKt.closePage(mWebView, behavior);
    }

    public void onStart() {
        // Read here and used by onResume: if the app was in the foreground at start, resume is
        // reported as "pageResume", otherwise "appResume". Before any onStart the field stays
        // true.
        mForeground = YodaBridge.get().isForeground();
    }

    public void onResume() {
        // mWebView is null after onDestroy, so later lifecycle calls do nothing.
        if (mWebView == null) {
            return;
        }
        mWebView.onResume();
        WebViewEventCommunication.getInstance().dispatchEventListener(mWebView, "resume",
                StringUtil.format("{'type': '%s'}", mForeground ? "pageResume" : "appResume"));
    }

    public void onPause() {
        if (mWebView == null) {
            return;
        }
        mWebView.onPause();
        // "pagePause" when the activity is still running in the foreground, meaning only this page
        // is leaving; otherwise "appPause".
        WebViewEventCommunication.getInstance().dispatchEventListener(mWebView, "pause",
                StringUtil.format("{'type': '%s'}",
                        ActivityUtil.isRunningForeground(mActivity) ? "pagePause" : "appPause"));
    }

    public void onDestroy() {
        if (mWebView != null) {
            // The view is destroyed here rather than handed back to the pool, and the reference is
            // cleared so later calls skip it.
            mWebView.destroy();
            mWebView = null;
        }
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
        // Each manager is created once on first request and bound to the web view current at that
        // moment, so these getters should run after onCreate has set mWebView.
        if (mTitleBarManager == null) {
            mTitleBarManager = new DefaultTitleBarManager(mActivity.findViewById(R.id.title_layout), mWebView);
        }
        return mTitleBarManager;
    }

    @Override
    public StatusBarManager getStatusBarManager() {
        if (mStatusBarManager == null) {
            // Unlike the fragment controller, the activity owns its window, so it can supply a
            // status bar manager.
            mStatusBarManager = new DefaultStatusBarManager(mActivity, mWebView);
        }
        return mStatusBarManager;
    }

    @Override
    public ViewComponentManager getViewComponentManager() {
        if (mViewComponentManager == null) {
            // Components are placed in the yoda_root view of the layout set in onCreate.
            mViewComponentManager = new DefaultComponentManager(mActivity.findViewById(R.id.yoda_root), mWebView);
        }
        return mViewComponentManager;
    }

    @Override
    public PageActionManager getPageActionManager() {
        if (mPageActionManager == null) {
            // Created on first use with the activity and web view; applyLaunchModel uses it to set
            // the pull-down behavior.
            mPageActionManager = new DefaultPageActionManager(mActivity, mWebView);
        }
        return mPageActionManager;
    }
}
