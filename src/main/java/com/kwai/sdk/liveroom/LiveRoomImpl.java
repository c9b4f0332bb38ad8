/*
 * Connects the live-room SDK to the host game SDK as a plugin. Once privacy consent is settled, it
 * initializes the Aegon network library and the live-room API with environment, statistics and
 * logging callbacks. Entering a room needs login info. If none is set, enter saves the call in
 * tempModel and sends a watch-live request. The shared listener then, on success, builds a
 * LoginInfo from the returned LiveInfo and replays the saved call on the UI thread through
 * postEnter. hasRequest keeps at most one such request pending, and each enter overload accepts at
 * most one call per two seconds.
 */
package com.kwai.sdk.liveroom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.kuaishou.aegon.Aegon;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalConfigListener;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.HttpProxy;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.model.StaticsRelation;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.live.LiveTokenManger;
import com.kwai.common.mock.KwaiMockSDK;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.internal.Statics;
import com.kwai.opensdk.livecommon.Logger;
import com.kwai.opensdk.watchlive.GameWatchLiveRequest;
import com.kwai.sdk.liveroom.model.LoginInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Overrides both enter overloads of LiveRoomApi so that every call passes through the throttle and
 * the login check before it reaches the base implementation.
 */
public class LiveRoomImpl extends LiveRoomApi implements IPlugin {
    private static final String TAG = "LiveRoomImpl";
    /**
     * Keys read by initKai through DataUtil.getSDKConfig. The app id defaults to an empty string,
     * and the three flags default to "false".
     */
    private static final String PARAM_NAME_APP_ID = "kwai_app_id";
    private static final String PARAM_NAME_TOURIST_ALLOW = "kwai_tourist_allow";
    private static final String PARAM_NAME_DEBUG = "kwai_debug";
    private static final String PARAM_NAME_SWITCH = "kwai_account_switch";
    /**
     * Elapsed-realtime timestamps of the last accepted call, one for each enter overload, so the
     * two overloads throttle independently. Both start at 0.
     */
    private long lastRequest;
    private long lastRequestUI;
    /**
     * Read and set only inside the UI-thread runnable of initLiveRoom, so the init body runs once
     * even when both privacy callbacks fire.
     */
    private boolean liveRoomInit = false;
    /**
     * Shared watch-live callback, registered in initLiveRoom. It completes or fails the enter call
     * saved in tempModel.
     */
    private IWatchLiveListener listener = new IWatchLiveListener() {
        @Override
        public void onSuccess(LiveInfo info) {
            // Merges the live token fields from the response with the current game id and game
            // token taken from AllInSDKClient.
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAppId(DataUtil.getAppId());
            loginInfo.setAccessToken(info.getServiceToken());
            loginInfo.setGameId(getCurrentGameId());
            loginInfo.setGameToken(getCurrentGameTokenString());
            loginInfo.setUid(info.getUserId());
            loginInfo.setSecurity(info.getSsecurity());
            loginInfo.setUserIcon(info.getUserIcon());
            loginInfo.setUserName(info.getUserName());
            LiveRoomApi.getInstance().setAccountInfo(loginInfo);
            // Registers this same listener again, then posts postEnter to the UI thread to replay
            // the saved enter now that account info is set.
            KwaiAPIFactory.registerWatchLiveListener(listener);
            ThreadUtil.executeUI(postEnter);
            // Clearing the flag lets a later enter without login info start a new request.
            hasRequest = false;
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
            // Reports to whichever listener the saved call carried, with an empty stream id, code
            // "1000" and message "enter fail". tempModel is not cleared here; the next request
            // that starts overwrites it.
            hasRequest = false;
            if (tempModel != null) {
                if (tempModel.liveActionListener != null) {
                    tempModel.liveActionListener.onEnterRoomError("", "1000", "enter fail");
                } else {
                    tempModel.liveRoomListener.onEnterRoomError("", "1000", "enter fail");
                }
            }
        }
    };
    /**
     * True from the moment a watch-live request is sent until the listener reports success or
     * failure. Enter calls without login info that arrive in this window are dropped.
     */
    private boolean hasRequest = false;
    /**
     * Arguments of the single enter call waiting for login. postEnter clears it after replaying
     * it.
     */
    private Model tempModel;
    /**
     * Shared by the JS-bridge proxy for parsing, activity results, permissions, back presses and
     * page loads.
     */
    private WebViewJsBridgeProxyManager manager = new WebViewJsBridgeProxyManager();

    /**
     * Stores this object in the inherited static sInstance field as the plugin's instance.
     */
    public LiveRoomImpl() {
        sInstance = this;
    }

    private String getCurrentGameId() {
        return AllInSDKClient.getGameId();
    }

    private String getCurrentGameTokenString() {
        return AllInSDKClient.getGameToken();
    }

    /**
     * If privacy has already been agreed, it initializes at once. Otherwise it queues a task that
     * initializes after config sync when no privacy dialog is needed, or when the user agrees.
     * Both paths may fire, and the liveRoomInit guard makes the second one a no-op.
     */
    @Override
    public void onAppCreate(final Application application) {
        if (PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            initLiveRoom(application);
        } else {
            TaskDespatchManager.addTask(new TaskDespatchManager.Task() {

                @Override
                public void onConfigSync() {
                    super.onConfigSync();
                    if (!ConfigTask.isShowPrivacyDialog()) {
                        initLiveRoom(application);
                    }
                }

                @Override
                public void onPrivacyAgree() {
                    super.onPrivacyAgree();
                    initLiveRoom(application);
                }
            });
        }
    }

    /**
     * Always reports false.
     */
    @Override
    public boolean isRuning() {
        return false;
    }

    @Override
    public void onInitWithActivity() {

    }

    /**
     * All work is posted to the UI thread, so the liveRoomInit check and set never race.
     */
    private void initLiveRoom(final Application application) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Flog.d(TAG, "initLiveRoom: " + liveRoomInit);
                if (liveRoomInit) {
                    return;
                }
                liveRoomInit = true;
                try {
                    // The cache path is the app's external cache dir plus an "Aegon" subfolder.
                    // Any Throwable is caught, including one from a null external cache dir, so
                    // the live-room setup below still runs.
                    Aegon.initialize(application, "{}", application.getExternalCacheDir().getAbsolutePath() + File.separator + "Aegon"
                            , null);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Registered before init so that a watch-live response always has a receiver.
                KwaiAPIFactory.registerWatchLiveListener(listener);
                // Supplies environment values and callbacks that the live-room API calls back
                // into.
                LiveRoomApi.getInstance().init(application, new SDKEnvListener() {
                    @Override
                    public boolean isTestEnv() {
                        return KwaiGameConstant.isUserTest;
                    }

                    @Override
                    public String getDeviceId() {
                        return DataUtil.getDeviceId();
                    }

                    @Override
                    public String getChannel() {
                        return AllInSDKClient.getChannel();
                    }

                    @Override
                    public void onAccessTokenExpired(LoginInfo loginInfo) {
                        // A refresh is possible only with an access token, a game token and a game
                        // id. Otherwise the expiry is ignored.
                        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getAccessToken()) || TextUtils.isEmpty(loginInfo.getGameToken()) || TextUtils.isEmpty(loginInfo.getGameId())) {
                            return;
                        }
                        // Fetches the token off the UI thread. When getLiveToken returns null, the
                        // account info is left unchanged.
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Updates the given loginInfo in place with the fresh icon,
                                // security, uid and access token, then sets it again as the
                                // account info.
                                LiveInfo liveInfo = LiveTokenManger.getInstance().getLiveToken(application, DataUtil.getAppId(), loginInfo.getGameId(), loginInfo.getGameToken(), false);
                                if (liveInfo != null) {
                                    loginInfo.setUserIcon(liveInfo.getUserIcon());
                                    loginInfo.setSecurity(liveInfo.getSsecurity());
                                    loginInfo.setUid(liveInfo.getUserId());
                                    loginInfo.setAccessToken(liveInfo.getServiceToken());
                                    LiveRoomApi.getInstance().setAccountInfo(loginInfo);
                                }
                            }
                        });
                    }

                    @Override
                    public void requestAccessTokenAndAccountInfo() {

                    }

                    @Override
                    public void onStatistics(String action, Map<String, String> map) {
                        SDKReport.report(action, map);
                        if (KwaiGameConstant.DEBUG) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("action:").append(action).append("[");
                            if (map != null) {
                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                    sb.append(" ").append(entry.getKey()).append(":").append(entry.getValue()).append(" ");
                                }
                            }
                            sb.append("]");
                            Flog.e("report", sb.toString());
                        }
                    }

                    @Override
                    public String getPlatform() {
                        // Fixed identifiers that the live-room SDK receives for every session.
                        return "ANDROID_PHONE";
                    }

                    @Override
                    public String getProductName() {
                        return "ALLIN_GAME_SDK";
                    }
                });
                // Routes each live-room log level to the matching Flog level.
                LiveRoomApi.getInstance().setLogger(new Logger() {
                    @Override
                    public void v(String tag, String msg) {
                        Flog.v(tag, msg);
                    }

                    @Override
                    public void i(String tag, String msg) {
                        Flog.i(tag, msg);
                    }

                    @Override
                    public void d(String tag, String msg) {
                        Flog.d(tag, msg);
                    }

                    @Override
                    public void w(String tag, String msg) {
                        Flog.w(tag, msg);
                    }

                    @Override
                    public void e(String tag, String msg) {
                        Flog.e(tag, msg);
                    }
                });
            }
        });

    }

    @Override
    public void enter(Activity activity, String userId, String liveStreamId, LiveRoomSimpleListener liveActionListener) {
        // A call that comes less than 2000 ms after the last accepted one is dropped with no
        // callback. With the last call at 10000 ms, a call at 11500 is dropped and one at 12000 is
        // accepted. Only accepted calls move the timestamp.
        if (SystemClock.elapsedRealtime() - lastRequestUI < 2000) {
            Flog.d("live", "too fast to call");
            return;
        }
        lastRequestUI = SystemClock.elapsedRealtime();
        // Without login info, the call is saved and a watch-live request is sent. Its listener
        // later replays the call or reports the failure.
        if (LiveRoomApi.getInstance().getLoginInfo() == null) {
            // While a request is already pending, this call is discarded and the saved one keeps
            // priority.
            if (!hasRequest) {
                tempModel = new Model();
                tempModel.tempActivity = new WeakReference<>(activity);
                tempModel.userId = userId;
                tempModel.liveStreamId = liveStreamId;
                tempModel.liveActionListener = liveActionListener;
                hasRequest = true;
                requestWatchLive(activity, getCurrentGameId(), getCurrentGameTokenString());
            }
            return;
        }
        // With login info already set, it goes straight to the base implementation.
        super.enter(activity, userId, liveStreamId, liveActionListener);
    }

    /**
     * Same flow as the other overload, but it uses its own lastRequest timestamp and stores the
     * LiveRoomListener.
     */
    @Override
    public void enter(Activity activity, String userId, String liveStreamId, LiveRoomListener liveRoomListener) {
        if (SystemClock.elapsedRealtime() - lastRequest < 2000) {
            Flog.d("live", "too fast to call");
            return;
        }
        lastRequest = SystemClock.elapsedRealtime();
        if (LiveRoomApi.getInstance().getLoginInfo() == null) {
            if (!hasRequest) {
                tempModel = new Model();
                tempModel.tempActivity = new WeakReference<>(activity);
                tempModel.userId = userId;
                tempModel.liveStreamId = liveStreamId;
                tempModel.liveRoomListener = liveRoomListener;
                hasRequest = true;
                requestWatchLive(activity, getCurrentGameId(), getCurrentGameTokenString());
            }
            return;
        }
        super.enter(activity, userId, liveStreamId, liveRoomListener);
    }

    /**
     * Holds one deferred enter call, with exactly one of the two listener fields set. The Activity
     * is held weakly so a pending request does not keep it alive. If it has been collected,
     * postEnter passes null.
     */
    public static class Model {
        String userId;
        String liveStreamId;
        WeakReference<Activity> tempActivity;
        LiveRoomSimpleListener liveActionListener;
        LiveRoomListener liveRoomListener;
    }

    /**
     * Initializes KwaiAPIFactory unless the channel is "ks" and the ISdk plugin is not a
     * KwaiMockSDK. An empty channel, any other channel or the mock SDK all lead to init.
     */
    private void initKai() {
        if (TextUtils.isEmpty(AllInSDKClient.getChannel()) || !("ks".equals(AllInSDKClient.getChannel())) || ((PluginsManager.getInstance().getPluginInstance(ISdk.class)) instanceof KwaiMockSDK)) {
            // Flags are parsed with Boolean.valueOf, so any value other than "true" (in any case)
            // becomes false.
            KwaiAPIFactory.init(GlobalData.getContext(), DataUtil.getSDKConfig(PARAM_NAME_APP_ID,
                    ""), Boolean.valueOf(DataUtil.getSDKConfig(PARAM_NAME_TOURIST_ALLOW,
                    "false")).booleanValue(), Boolean.valueOf(DataUtil.getSDKConfig(PARAM_NAME_DEBUG, "false")).booleanValue(), Boolean.valueOf(DataUtil.getSDKConfig(PARAM_NAME_SWITCH, "false")).booleanValue(),
                    new GlobalConfigListener() {
                        @Override
                        public boolean needFollowing() {
                            return CommonConfig.getInstance().needFollowing();
                        }

                        @Override
                        public Collection<String> getTempScope() {
                            return CommonConfig.getInstance().getScope();
                        }

                        @Override
                        public String getGlobalId() {
                            return DataUtil.getGlobalId();
                        }

                        @Override
                        public String getAllInSDKVersion() {
                            return DataUtil.getSDKVersion();
                        }

                        @Override
                        public boolean isTestEnv() {
                            return KwaiGameConstant.isUserTest;
                        }

                        @Override
                        public String getDeviceId() {
                            return DataUtil.getDeviceId();
                        }

                        @Override
                        public void onStatistics(String statisticsId, Map<String, String> params) {
                            SDKReport.report(statisticsId, params);
                        }

                        @Override
                        public JSBridgeProxy getJsBridgeProxy() {
                            return mJSBridgeProxy;
                        }

                        @Override
                        public HttpProxy getHttpProxy() {
                            return mHttpProxy;
                        }

                        @Override
                        public Collection<String> getWechatPayBugOsVersion() {
                            return CommonConfigManager.getWechatPayBugOsVersion();
                        }

                        // Includes CMCC, CUCC and CTCC, in that fixed order, for each one whose
                        // getValue string is a key in the operator config. A null config gives an
                        // empty array.
                        @Override
                        public PWFreeType[] getPWFreeOperators() {
                            JSONObject object = CommonConfigManager.getCommunicationOperator();
                            if (object != null) {
                                List<PWFreeType> list = new ArrayList<>();
                                if (object.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                                    list.add(PWFreeType.CMCC);
                                }
                                if (object.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                                    list.add(PWFreeType.CUCC);
                                }
                                if (object.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                                    list.add(PWFreeType.CTCC);
                                }
                                return list.toArray(new PWFreeType[list.size()]);
                            }
                            return new PWFreeType[0];
                        }

                        // Uses the same key lookup as getPWFreeOperators. An entry that fails to
                        // parse is logged and left out, while the others are kept. A null config
                        // returns null here, not an empty map.
                        @Override
                        public Map<PWFreeType, PWFreeParam> getPWFreeParams() {
                            JSONObject object = CommonConfigManager.getCommunicationOperator();
                            if (object != null) {
                                Map<PWFreeType, PWFreeParam> map = new HashMap<>();
                                if (object.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                                    try {
                                        JSONObject o = object.getJSONObject(String.valueOf(PWFreeType.CMCC.getValue()));
                                        map.put(PWFreeType.CMCC, toParams(o));
                                    } catch (Exception e) {
                                        Flog.e(TAG, String.valueOf(e.getMessage()));
                                    }
                                }
                                if (object.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                                    try {
                                        JSONObject o = object.getJSONObject(String.valueOf(PWFreeType.CUCC.getValue()));
                                        map.put(PWFreeType.CUCC, toParams(o));
                                    } catch (Exception e) {
                                        Flog.e(TAG, String.valueOf(e.getMessage()));
                                    }
                                }
                                if (object.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                                    try {
                                        JSONObject o = object.getJSONObject(String.valueOf(PWFreeType.CTCC.getValue()));
                                        map.put(PWFreeType.CTCC, toParams(o));
                                    } catch (Exception e) {
                                        Flog.e(TAG, String.valueOf(e.getMessage()));
                                    }
                                }
                                return map;
                            }
                            return null;
                        }

                        // Fields missing from the JSON become empty strings through optString.
                        private PWFreeParam toParams(JSONObject object) {
                            return object != null ?
                                    new PWFreeParam(object.optString("app_id"), object.optString("app_key"), object.optString("passport_app_id")) : null;
                        }

                        // Status 0 reports code 5001 with status "0", status 1 reports 0 with "2",
                        // and status 2 reports 0 with "1". Any other status reports nothing.
                        @Override
                        public void onGetAdultResult(int status) {
                            switch (status) {
                                case 0:
                                    AllInServer.getInstance().onQueryResult(5001, "{\"status\":\"0\"}");
                                    break;
                                case 1:
                                    AllInServer.getInstance().onQueryResult(0, "{\"status\":\"2\"}");
                                    break;
                                case 2:
                                    AllInServer.getInstance().onQueryResult(0, "{\"status\":\"1\"}");
                                    break;
                            }
                        }

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            // Forwards the permission result to the activity that
                            // ActivityLifeCycleManager last recorded.
                            AllInSDKClient.onRequestPermissionsResult(ActivityLifeCycleManager.getInstance().getLastActivity(), requestCode, permissions, grantResults);
                        }

                        @Override
                        public boolean isEnableCertActivity() {
                            return ConfigTask.isCertActivityEnable();
                        }

                        // A null relation goes to the generic report, and login and pay relations
                        // go to their Statics loggers. Any other relation is not reported.
                        @Override
                        public void onStatistics(String action, Map<String, String> params, StaticsRelation relation) {
                            if (null == relation) {
                                SDKReport.report(action, params);
                            } else if (relation.equals(StaticsRelation.RELATION_LOGIN)) {
                                Statics.logAllinLoginShowOrClickEvent(action,
                                        params);
                            } else if (relation.equals(StaticsRelation.RELATION_PAY)) {
                                Statics.logAllinPayEvent(action, params);
                            }
                        }
                    });
        } else {
            Flog.d("GameLiveApi", "channel ks sdk do not need init");
        }
    }
    /**
     * Runs on the UI thread after login info is set. It replays the saved call through the
     * superEnter helpers, then clears tempModel so the call is not replayed twice.
     */
    private Runnable postEnter = new Runnable() {
        @Override
        public void run() {
            if (tempModel != null) {
                if (tempModel.liveActionListener != null) {
                    superEnter(tempModel.tempActivity.get(), tempModel.userId, tempModel.liveStreamId, tempModel.liveActionListener);
                } else if (tempModel.liveRoomListener != null) {
                    superEnter(tempModel.tempActivity.get(), tempModel.userId, tempModel.liveStreamId, tempModel.liveRoomListener);
                }
                tempModel = null;
            }
        }
    };

    /**
     * Calls the base enter directly, so the replay skips this class's throttle and login check.
     * Going through the override would reject a replay that follows within two seconds of the
     * original call.
     */
    private void superEnter(Activity activity, String userId, String liveStreamId, LiveRoomListener liveRoomSimpleListener) {
        super.enter(activity, userId, liveStreamId, liveRoomSimpleListener);
    }

    private void superEnter(Activity activity, String userId, String liveStreamId, LiveRoomSimpleListener liveRoomSimpleListener) {
        super.enter(activity, userId, liveStreamId, liveRoomSimpleListener);
    }

    /**
     * Returned from getJsBridgeProxy in initKai. It hands every web-view event to the shared
     * manager.
     */
    private JSBridgeProxy mJSBridgeProxy = new JSBridgeProxy() {
        // The newest title bar listener. mTitleBarListener wraps it so the manager always reaches
        // the current one, and calls made while it is null are ignored.
        private WebViewJsBridgeProxyManager.TitleBarListener mOpensdkListener;
        private WebViewJsBridgeProxyManager.TitleBarListener mTitleBarListener = new WebViewJsBridgeProxyManager.TitleBarListener() {

            @Override
            public void setRightBtnText(String text, View.OnClickListener listener) {
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightBtnText(text, listener);
                }
            }

            @Override
            public void setRightRedDotVisible(boolean visible) {
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightRedDotVisible(visible);
                }
            }
        };

        @Override
        public boolean jsParser(BaseWebView webView, WebViewJsBridgeProxyManager.TitleBarListener opensdkListener, Activity activity, String url, String method) {
            // Takes the title bar listener from the web view itself, not from the opensdkListener
            // argument.
            mOpensdkListener = webView.getTitleBarListener();
            return manager.iFrameJSParser(webView, url, method);
        }

        @Override
        public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
            manager.onActivityResult(webView, activity, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            manager.onRequestPermissionsResult(webView, activity, requestCode, permissions, grantResults);
        }

        @Override
        public void onDestory(String appId) {
            manager.onDestory(appId);
        }


        @Override
        public void syncCookie(String url) {
            WebViewJsBridgeProxyManager.syncCookie(url, true);
        }

        @Override
        public void onBackPressed(WebView webView, Activity activity) {
            manager.onBackPress(webView, activity);
        }

        @Override
        public void onPageLoaded(WebView webView, WebViewJsBridgeProxyManager.TitleBarListener opensdkListener) {
            // Stores the given listener and passes the manager the stable wrapper rather than the
            // listener itself.
            mOpensdkListener = opensdkListener;
            manager.onPageLoaded(webView, mTitleBarListener);
        }
    };
    /**
     * Returned from getHttpProxy in initKai. Each call forwards to the matching static method of
     * OkHttpManager.HttpProxyImpl.
     */
    private HttpProxy mHttpProxy = new HttpProxy() {

        @Override
        public String get(String url, Map<String, String> headers, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.get(url, headers, params);
        }

        @Override
        public String postData(String url, Map<String, String> headers, String data, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postData(url, headers, data, params);
        }

        @Override
        public String postFrom(String url, Map<String, String> headers, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postFrom(url, headers, params);
        }

        @Override
        public String postFormJSON(String url, Map<String, String> headers, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postFormJSON(url, headers, params);
        }

        @Override
        public void setOnceCookie(Map<String, String> onceCookie) {
            OkHttpManager.HttpProxyImpl.setOnceCookie(onceCookie);
        }
    };
    /**
     * Builds a watch-live request for the current game id and game token. The result returned by
     * sendRequest is not used.
     */
    private void requestWatchLive(Activity activity, String gameId, String gameToken) {
        GameWatchLiveRequest request = new GameWatchLiveRequest(gameId, gameToken);
        sendRequest(activity, request);
    }
    /**
     * Returns false for a null request, and for a failed app validation after calling
     * onValidateAppError. Otherwise it sets the activity's package name and returns what execute
     * returns.
     */
    private boolean sendRequest(Activity activity, CoreRequest request) {
        if (request == null) {
            Log.e(TAG, "Please give me your request");
            return false;
        }
        if (request.needValidateApp() && !KwaiAPIFactory.validateApp()) {
            Log.e(TAG, "Please install latest kwai app");
            request.onValidateAppError();
            return false;
        }
        request.setPackageName(activity.getPackageName());
        return request.execute(activity);
    }
}
