/*
 * Hosts a pooled YodaBaseWebView in an activity and configures it from the serializable
 * LaunchModel passed in the "model" intent extra. onCreate resolves the model before
 * super.onCreate and inflates the layout. It then runs onHandleIntent, which builds the web view,
 * rejects models without a URL, creates the title and status bar managers and the swipe-back
 * layout, starts downloads for missing hybrid packages, loads the URL and applies the title, bar,
 * background and bounce settings. The manager getters create their defaults lazily and are handed
 * to the web view through setManagerProvider. Lifecycle and back-key callbacks are forwarded to
 * the page as events through WebViewEventCommunication.
 */
package com.kwai.yoda;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.yoda.bridge.WebViewHelper;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.kwai.yoda.helper.WebviewPool;
import com.kwai.yoda.hybrid.ActivityUtil;
import com.kwai.yoda.hybrid.HybridManager;
import com.kwai.yoda.hybrid.HybridRecorder;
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
import com.kwai.yoda.model.HybridPackageInfo;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.model.PageStyleParams;
import com.kwai.yoda.model.PullDownTypeParams;
import com.kwai.yoda.model.StatusBarParams;
import com.kwai.yoda.slide.SwipeBackLayout;
import com.kwai.yoda.util.ColorUtil;
import com.kwai.yoda.util.FileUtil;
import com.kwai.yoda.util.StringUtil;
import com.kwai.yoda.util.ViewUtil;
import com.kwai.yoda.util.YodaLogUtil;
import com.kwai.yoda.view.AndroidBug5497Workaround;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class YodaWebViewActivity extends AppCompatActivity implements IYodaWebViewActivity {
    /**
     * Read from the intent only in onCreate; onNewIntent reruns setup with whatever value this
     * already holds.
     */
    private LaunchModel mLaunchModel;
    protected YodaBaseWebView mWebView;
    protected SwipeBackLayout mSwipeBackLayout;

    protected TitleBarManager mTitleBarManager;
    protected StatusBarManager mStatusBarManager;
    protected PageActionManager mPageActionManager;
    protected ViewComponentManager mViewComponentManager;

    /**
     * Set from YodaBridge in onStart; onResume uses it to report "pageResume" when the app was
     * already in the foreground, and "appResume" otherwise.
     */
    private boolean isForeground = true;

    /**
     * Passes the model as the "model" extra; FLAG_ACTIVITY_NEW_TASK lets a non-activity context,
     * such as the application context, start the activity.
     */
    public static void startWebViewActivity(Context context, LaunchModel launchModel) {

        Intent intent = new Intent(context, YodaWebViewActivity.class);
        intent.putExtra("model", launchModel);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resolved before super.onCreate so the model is set before anything else reads it; on
        // first create the fallback field is still null.
        mLaunchModel = resolveLaunchModel();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // Any exception from the workaround is only printed, so a failure there does not stop the
        // page from loading.
        try {
            AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        } catch (Exception e) {
            e.printStackTrace();
        }

        onHandleIntent();
    }

    /**
     * Order matters: the web view exists before the URL check, so onDestroy always has one to
     * destroy. The title manager also exists before handleLaunchModel and initDefaultBtn, which
     * skip most of their work when it is null.
     */
    private void onHandleIntent() {

        // Runs again on every onNewIntent, acquiring another web view from the pool and replacing
        // mWebView; initWebView destroys the old one and drops the managers bound to it.
        initWebView();
        // A null model, or one with a null or empty URL, finishes the activity right after the web
        // view is created.
        if (invalidLaunchModel()) {
            finish();
            return;
        }

        mTitleBarManager = getTitleBarManager();
        mStatusBarManager = getStatusBarManager();

        // A new SwipeBackLayout is built and attached on each pass, and setSlideBehavior later in
        // handleLaunchModel depends on it.
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.attachToActivity(this);

        initStatusPlace();

        checkHybridPackage();
        WebViewHelper.launch(mWebView, mLaunchModel);
        handleLaunchModel(mLaunchModel);
        // Icons are dark only for "dark" or "default", in any letter case; any other value,
        // including null, passes false.
        boolean isStatusBarIconDark = "dark".equalsIgnoreCase(mLaunchModel.getStatusBarColorType())
                || "default".equalsIgnoreCase(mLaunchModel.getStatusBarColorType());

        ViewUtil.setStatusBarColor(this, Color.TRANSPARENT, isStatusBarIconDark);

        initDefaultBtn();
    }

    /**
     * Puts a back image button at LEFT1 with page action "backOrClose". It is recorded in the web
     * view's runtime state under the same position id before the title bar shows it.
     */
    private void initDefaultBtn() {
        if (mTitleBarManager != null) {
            ButtonParams backBtn = new ButtonParams();
            backBtn.mButtonId = ButtonParams.PositionId.LEFT1;
            backBtn.mImage = ButtonParams.Icon.BACK.mValue;
            backBtn.mRole = "left1_close";
            backBtn.mPageAction = "backOrClose";
            backBtn.mViewType = "imageView";
            mWebView.getRunTimeState().addTitleButtonInfoMap(ButtonParams.PositionId.LEFT1.mValue, backBtn);
            mTitleBarManager.addTitleButton(backBtn);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current; resolveLaunchModel is not called here, so
        // mLaunchModel is unchanged for the rerun.
        setIntent(intent);
        onHandleIntent();
    }

    /**
     * Returns the "model" extra when the intent has one; otherwise returns the current field
     * value, which is null on first create.
     */
    protected LaunchModel resolveLaunchModel() {
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("model") != null) {
            return (LaunchModel) intent.getSerializableExtra("model");
        }
        return mLaunchModel;
    }

    private boolean invalidLaunchModel() {
        // True for a null model or a null or empty URL; the error is logged under the runtime
        // class name.
        if (mLaunchModel == null || TextUtils.isEmpty(mLaunchModel.getUrl())) {
            YodaLogUtil.e(this.getClass().getSimpleName(), "URL为空");
            return true;
        }

        return false;
    }

    /**
     * Hybrid包下载检查，下载本地尚不可用的Hybrid包
     */
    private void checkHybridPackage() {
        // The loop is skipped when the model lists no hybrid ids or HybridManager has no config at
        // all.
        if (mLaunchModel != null
                && mLaunchModel.getHyIdSet() != null
                && mLaunchModel.getHyIdSet().size() != 0
                && HybridManager.get().getHybridConfigParams().size() != 0) {
            for (String hyId : mLaunchModel.getHyIdSet()) {
                // Only ids that have a config entry and that HybridRecorder does not report as
                // available are downloaded; a null entry is skipped.
                if (HybridManager.get().getHybridConfigParams().containsKey(hyId)
                        && !HybridRecorder.get().available(hyId)) {
                    HybridPackageInfo packageInfo = HybridManager.get().getHybridConfigParams().get(hyId);
                    if (packageInfo == null) {
                        continue;
                    }
                    // Passes the package id, URL and checksum, plus the unzip path HybridManager
                    // derives from that id.
                    HybridManager.get().downloadPackage(packageInfo.mHyId, packageInfo.mPackageUrl,
                            false, packageInfo.mChecksum, HybridManager.getUnzipPath(packageInfo.mHyId), null);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The page's physical back behavior decides the outcome, and the page always gets a
        // "physical-back-button" event carrying it. "none" stops there, any other value, even
        // null, goes to closePage, and only "close" also runs the default back handling. For
        // example, "back" calls closePage but keeps the activity open.
        String behavior = mWebView.getRunTimeState().getPhysicalBackBehavior();
        try {
            JSONObject physicalBack = new JSONObject();
            physicalBack.put("behavior", behavior);
            WebViewEventCommunication.getInstance().dispatchEventListener(mWebView, "physical-back-button", physicalBack.toString());
        } catch (JSONException e) {
            YodaLogUtil.e("YodaWebViewActivity", Log.getStackTraceString(e));
        }
        if (!"none".equals(behavior)) {
            PageActionCallerKt.closePage(mWebView, behavior);
            if ("close".equals(behavior)) {
                super.onBackPressed();
            }
        }
    }

    protected void handleLaunchModel(LaunchModel launchModel) {
        // Title, top bar, status bar and background settings need a title bar manager; the bounce
        // style below needs only a non-null model.
        if (mTitleBarManager != null && launchModel != null) {
            //设置滑动侧滑返回手势
            setSlideBehavior(launchModel.getSlideBackBehavior());
            //设置标题
            ButtonParams buttonParams = new ButtonParams();
            buttonParams.mTitle = launchModel.getTitle();
            // Empty colors are skipped, leaving the field as ButtonParams initialises it.
            if (!TextUtils.isEmpty(launchModel.getTitleColor())) {
                buttonParams.mTextColor = launchModel.getTitleColor();
            }
            TitleBarCallerKt.setTitle(getWebView(), buttonParams);

            //自定义的topBar样式，主要是背景色和底部边框颜色
            PageStyleParams pageStyleParams = new PageStyleParams();
            pageStyleParams.mPosition = launchModel.getTopBarPosition();
            if (!TextUtils.isEmpty(launchModel.getTopBarBgColor())) {
                pageStyleParams.mBackgroundColor = launchModel.getTopBarBgColor();
            }
            if (!TextUtils.isEmpty(launchModel.getTopBarBorderColor())) {
                pageStyleParams.mBorderBottomColor = launchModel.getTopBarBorderColor();
            }
            if (!TextUtils.isEmpty(launchModel.getStatusBarColorType())) {
                pageStyleParams.mStatusBarColorType = launchModel.getStatusBarColorType();
            }
            TitleBarCallerKt.setTopBarStyle(getWebView(), pageStyleParams);

            StatusBarParams statusBarParams = new StatusBarParams();
            // These read mLaunchModel rather than the launchModel argument, so the status bar
            // always follows the activity's own model.
            if (!TextUtils.isEmpty(mLaunchModel.getTopBarBgColor())) {
                statusBarParams.mBackgroundColor = mLaunchModel.getTopBarBgColor();
            }
            if (!TextUtils.isEmpty(mLaunchModel.getStatusBarColorType())) {
                statusBarParams.mStatusBarColorType = mLaunchModel.getStatusBarColorType();
            }
            TitleBarCallerKt.setStatusBar(getWebView(), statusBarParams);

            //背景色
            if (ColorUtil.matchColorString(launchModel.getWebViewBgColor())) {
                mWebView.setBackgroundColor(Color.parseColor(launchModel.getWebViewBgColor()));
            }
        }

        //回弹效果
        if (launchModel != null) {
            PullDownTypeParams pullDownTypeParams = new PullDownTypeParams();
            pullDownTypeParams.mBehavior = launchModel.getBounceStyle();
            getPageActionManager().setPullDownBehavior(pullDownTypeParams);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Sizes status_space to the status bar height and does nothing when the layout lacks that
     * view; its layout params must be LinearLayout.LayoutParams or the cast throws.
     */
    private void initStatusPlace() {
        View statusView = findViewById(R.id.status_space);
        if (statusView != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusView.getLayoutParams();
            layoutParams.height = ViewUtil.getStatusBarHeight(this);
            statusView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Removes and destroys the web view of an earlier pass, with the managers bound to it, then
     * binds the new web view to this activity as manager provider, to the launch model and to a
     * HybridSecurityPolicyChecker. It then appends " TitleHT/<height>" to the user agent, so a
     * title bar height of 44 gives " TitleHT/44"; the leading space separates it from the existing
     * string.
     */
    private void initWebView() {
        if (mWebView != null) {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mTitleBarManager = null;
            mStatusBarManager = null;
            mPageActionManager = null;
            mViewComponentManager = null;
        }
        mWebView = generateWebView();
        mWebView.setManagerProvider(this);
        mWebView.setLaunchModel(mLaunchModel);
        mWebView.setSecurityPolicyChecker(new HybridSecurityPolicyChecker());
        if (mLaunchModel != null && ColorUtil.matchColorString(mLaunchModel.getWebViewBgColor())) {
            mWebView.setBackgroundColor(Color.parseColor(mLaunchModel.getWebViewBgColor()));
        }
        StringBuilder userAgentStringBuilder = new StringBuilder();
        userAgentStringBuilder.append(" ");
        userAgentStringBuilder.append("TitleHT").append("/").append(getTitleBarHeight());

        if (mWebView.getSettings() != null) {
            mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + userAgentStringBuilder.toString());
        }
    }

    /**
     * complexToFloat returns the number as written in the resource, with no density conversion, so
     * 48dp gives 48 and the cast drops any fraction.
     */
    protected int getTitleBarHeight() {
        TypedValue outValue = new TypedValue();
        this.getResources().getValue(R.dimen.titleBarHeight, outValue, true);
        return (int) TypedValue.complexToFloat(outValue.data);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_default_webview;
    }

    protected YodaBaseWebView generateWebView() {
        // The cast throws if yoda_refresh_layout is not a SwipeRefreshLayout; the pooled web view
        // is added to fill it.
        SwipeRefreshLayout parentContainer = findViewById(R.id.yoda_refresh_layout);
        YodaBaseWebView webView = WebviewPool.getInstance().acquireWebView(this);
        parentContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    @Override
    public YodaBaseWebView getWebView() {
        return mWebView;
    }

    @Override
    public TitleBarManager getTitleBarManager() {
        // Created on first use and reused after that; it binds to title_layout and to mWebView as
        // they are at that moment.
        if (mTitleBarManager == null) {
            mTitleBarManager = new DefaultTitleBarManager(findViewById(R.id.title_layout), mWebView);
        }
        return mTitleBarManager;
    }

    @Override
    public StatusBarManager getStatusBarManager() {
        if (mStatusBarManager == null) {
            mStatusBarManager = new DefaultStatusBarManager(this, mWebView);
        }
        return mStatusBarManager;
    }

    @Override
    public ViewComponentManager getViewComponentManager() {
        if (mViewComponentManager == null) {
            mViewComponentManager = new DefaultComponentManager(findViewById(R.id.yoda_root), getWebView());
        }
        return mViewComponentManager;
    }

    @Override
    public PageActionManager getPageActionManager() {
        if (mPageActionManager == null) {
            mPageActionManager = new DefaultPageActionManager(this, mWebView);
        }
        return mPageActionManager;
    }

    /**
     * Only "none" and "default" change swipe-back; empty or other values leave it as it is.
     */
    public void setSlideBehavior(String behavior) {
        if (TextUtils.isEmpty(behavior)) {
            return;
        }
        switch (behavior) {
            case "none":
                mSwipeBackLayout.setSwipeBackEnable(false);
                break;

            case "default":
                mSwipeBackLayout.setSwipeBackEnable(true);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Destroys the web view before the activity's own teardown and clears the field.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sampled here so that onResume can tell a return within the app from a return of the
        // whole app.
        isForeground = YodaBridge.get().isForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // The payload uses single quotes, for example {'type': 'appResume'} when isForeground was
        // false at onStart.
        WebViewEventCommunication.getInstance().dispatchEventListener(mWebView, "resume",
                String.format("{'type': '%s'}", isForeground ? "pageResume" : "appResume"));
    }

    @Override
    protected void onPause() {
        // The web view pauses before super.onPause; the pause type is read from ActivityUtil at
        // this point, giving "appPause" once the app no longer runs in the foreground.
        mWebView.onPause();
        super.onPause();
        WebViewEventCommunication.getInstance().dispatchEventListener(mWebView, "pause",
                StringUtil.format("{'type': '%s'}", ActivityUtil.isRunningForeground(this) ? "pagePause" : "appPause"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 200 with RESULT_OK and data. The picked content Uri is turned
        // into a file path and passed on as a file Uri, but only when READ_EXTERNAL_STORAGE is
        // granted; otherwise nothing is delivered.
        if (requestCode == DefaultPageActionManager.FILE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                String path = FileUtil.getPath(this, selectedImage);
                Uri imageUri = Uri.fromFile(new File(path));
                getPageActionManager().fileChoosed(imageUri);
            }
        }
    }
}
