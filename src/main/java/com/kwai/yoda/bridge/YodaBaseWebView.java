/*
 * The web view of the container: JavaScript on, the bridge object added as __yodaBridge__ with
 * the system functions registered, the Yoda chrome and page clients, the launch model and the
 * security checker it is bound to, the host that carries out page requests (manager provider),
 * the page's run-time state (title buttons, back behaviour, status bar) and load timing.
 */
package com.kwai.yoda.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.kwai.yoda.hybrid.SecurityPolicyChecker;
import com.kwai.yoda.interfaces.IYodaWebViewActivity;
import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.util.YodaLogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class YodaBaseWebView extends WebView {

    private static final String TAG = "YodaBaseWebView";

    public LaunchModel mLaunchModel;
    public SecurityPolicyChecker mSecurityPolicyChecker = SecurityPolicyChecker.EMPTY;

    private final YodaJavascriptBridge mJavascriptBridge;
    private final YodaWebChromeClient mChromeClient;
    private IYodaWebViewActivity mManagerProvider;
    private RunTimeState mRunTimeState = new RunTimeState();
    private String mLoadUrl;
    private volatile boolean mInjected;
    private int mProgressChangedCount;
    private int mProgress;
    private boolean mDestroyed;
    private long mCreateTime = SystemClock.elapsedRealtime();
    private final Map<String, Long> mTimeData = new LinkedHashMap<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public YodaBaseWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mChromeClient = new YodaWebChromeClient(this);
        setWebChromeClient(mChromeClient);
        setWebViewClient(new YodaWebViewClient(this));
        mJavascriptBridge = new YodaJavascriptBridge(this);
        SystemFunctions.register(this, mJavascriptBridge);
        addJavascriptInterface(mJavascriptBridge, Const.JAVASCRIPT_INTERFACE_NAME);
    }

    public LaunchModel getLaunchModel() {
        return mLaunchModel;
    }

    public void setLaunchModel(LaunchModel launchModel) {
        mLaunchModel = launchModel;
    }

    public IYodaWebViewActivity getManagerProvider() {
        return mManagerProvider;
    }

    public void setManagerProvider(IYodaWebViewActivity provider) {
        mManagerProvider = provider;
    }

    public void setSecurityPolicyChecker(SecurityPolicyChecker checker) {
        mSecurityPolicyChecker = checker == null ? SecurityPolicyChecker.EMPTY : checker;
    }

    public RunTimeState getRunTimeState() {
        return mRunTimeState;
    }

    public YodaJavascriptBridge getJavascriptBridge() {
        return mJavascriptBridge;
    }

    YodaWebChromeClient getYodaChromeClient() {
        return mChromeClient;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            mLoadUrl = url;
        }
        super.loadUrl(url);
    }

    /** The page's url: the last one loaded or started, not a javascript: one. */
    public String getLoadUrl() {
        return mLoadUrl;
    }

    void setLoadUrl(String url) {
        mLoadUrl = url;
    }

    public void evaluateJavascript(String script) {
        evaluateJavascript(script, null);
    }

    public boolean injected() {
        return mInjected;
    }

    public void setInjected(boolean injected) {
        mInjected = injected;
    }

    public int increaseProgressChangedCount() {
        return ++mProgressChangedCount;
    }

    public void clearProgressChangedCount() {
        mProgressChangedCount = 0;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    /** Milliseconds from creation to the named moment, e.g. "bridge_ready". */
    public void logTimeDataTypeEvent(String type) {
        long cost = SystemClock.elapsedRealtime() - mCreateTime;
        mTimeData.put(type, cost);
        YodaLogUtil.d(TAG, type + " " + cost + "ms");
    }

    /** Time taken to create or re-bind this view, from start. */
    public void logInvokeTime(long start) {
        mTimeData.put("invoke", SystemClock.elapsedRealtime() - start);
    }

    /** A pooled view starts its timing anew when it is handed out again. */
    public void logInitTime() {
        mCreateTime = SystemClock.elapsedRealtime();
        mTimeData.clear();
    }

    /** Clears page, history and state so the pool can hand the view to another page. */
    public void reset() {
        stopLoading();
        loadUrl("about:blank");
        clearHistory();
        mLaunchModel = null;
        mManagerProvider = null;
        mSecurityPolicyChecker = SecurityPolicyChecker.EMPTY;
        mRunTimeState = new RunTimeState();
        mInjected = false;
        mProgressChangedCount = 0;
        mProgress = 0;
        mChromeClient.cancelPendingTask();
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mChromeClient.cancelPendingTask();
        mJavascriptBridge.deleteBridge();
        super.destroy();
    }

    public static boolean detachedFromView(YodaBaseWebView webView) {
        return webView == null || webView.mDestroyed;
    }

    /** What the page has asked for so far. */
    public static class RunTimeState {
        private final Map<String, ButtonParams> mTitleButtons = new LinkedHashMap<>();
        private String mPhysicalBackBehavior = "backOrClose";
        private String mStatusBarPosition;
        private String mStatusBarTextColor;

        public void addTitleButtonInfoMap(String positionId, ButtonParams params) {
            mTitleButtons.put(positionId, params);
        }

        public String getPhysicalBackBehavior() {
            return mPhysicalBackBehavior;
        }

        public void setPhysicalBackBehavior(String behavior) {
            mPhysicalBackBehavior = behavior;
        }

        public String getStatusBarPosition() {
            return mStatusBarPosition;
        }

        public void setStatusBarPosition(String position) {
            mStatusBarPosition = position;
        }

        public String getStatusBarTextColor() {
            return mStatusBarTextColor;
        }

        public void setStatusBarTextColor(String color) {
            mStatusBarTextColor = color;
        }
    }
}
