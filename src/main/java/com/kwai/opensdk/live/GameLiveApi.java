/*
 * Bridges the live-streaming engine inherited from GameLive into the plugin framework.
 * Constructing it stores the object as the singleton that getInstance returns, and hooks activity
 * lifecycle callbacks that pause the engine, resume it and forward results to it. The first
 * startLive overload refuses to run while certain other plugins are running. Otherwise it saves
 * the request in tempLiveParams and hands the engine the private localListener instead of the
 * caller's listener. localListener relays every engine callback to the stored gameLiveListener and
 * keeps isRuning current, while a "101" start failure triggers a permission request whose
 * ILiveListener replays the saved start.
 */
package com.kwai.opensdk.live;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalConfigListener;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.HttpProxy;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.internal.report.model.StaticsRelation;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.mock.KwaiMockSDK;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.ResUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.GameLiveConfig;
import com.kwai.opensdk.gamelive.GameLiveListener;
import com.kwai.opensdk.gamelive.data.BufferData;
import com.kwai.opensdk.gamelive.data.Gift;
import com.kwai.opensdk.gamelive.data.GiftMessage;
import com.kwai.opensdk.gamelive.data.Location;
import com.kwai.opensdk.gamelive.data.QLiveDataBundle;
import com.kwai.opensdk.gamelive.data.QLiveMessageWrapper;
import com.kwai.opensdk.gamelive.data.SurfaceViewAndRanderHandler;
import com.kwai.opensdk.gamelive.ui.LiveSettingView;
import com.kwai.opensdk.kwaigame.internal.Statics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class GameLiveApi extends GameLive implements IPlugin {

    /**
     * Keys read through DataUtil.getSDKConfig in initKwai; the three boolean keys fall back to
     * "false" and the app id falls back to an empty string when absent.
     */
    private static final String PARAM_NAME_TOURIST_ALLOW = "kwai_tourist_allow";
    private static final String PARAM_NAME_DEBUG = "kwai_debug";
    private static final String PARAM_NAME_SWITCH = "kwai_account_switch";
    private static final String KEY_APP_NAME = "live_app_name";
    private static final String PARAM_NAME_APP_ID = "kwai_app_id";
    private static final String TAG = "Live";
    /**
     * Shared by every mJSBridgeProxy callback, so JS calls, activity results, permission results,
     * back presses and page loads from web views all reach the same manager instance.
     */
    private WebViewJsBridgeProxyManager manager = new WebViewJsBridgeProxyManager();

    /**
     * Assigns the static sInstance first, so the most recently constructed GameLiveApi becomes the
     * one getInstance returns; onAppCreate and onInitWithActivity redirect to it when they are
     * called on an older object.
     */
    public GameLiveApi() {
        sInstance = this;
        // The lifecycle callbacks go through GameLive.getInstance() rather than this, so events
        // always reach the current singleton even after a newer instance has replaced this one.
        com.kwai.common.GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onResume(Activity activity) {
                super.onResume(activity);
                Flog.d("Face", "onResume");
                // Resuming passes localListener, which resumeLive treats specially: a stored game
                // listener is kept and the engine resumes through the relay.
                GameLive.getInstance().resumeLive(localListener);
            }

            @Override
            public void onPause(Activity activity) {
                super.onPause(activity);
                GameLive.getInstance().pauseLive();
            }

            @Override
            public void onDestroy(Activity activity) {
                super.onDestroy(activity);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                super.onActivityResult(activity, requestCode, resultCode, data);
                // Activity and permission results are forwarded to the engine's own handlers after
                // the base listener has seen them.
                GameLive.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                GameLive.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });

    }

    @Override
    public void onAppCreate(Application application) {
        // Delegates to the registered singleton when this object is not it, so init runs on the
        // same instance that getInstance exposes.
        if (getInstance() != this) {
            ((GameLiveApi) getInstance()).onAppCreate(application);
            return;
        }
        Flog.d("GameLiveApi", "onAppCreate:" + AllInSDKClient.getChannel());
        // The config caches app name and version after the first successful lookup. Game id and
        // record type are recomputed on every call, so a switch of parasitic game or a new live
        // mode is seen on the next query.
        getInstance().init(application, new GameLiveConfig() {
            private String appName;
            private int appId;
            private String appVersion;
            private int appVersionCode;

            @Override
            public int getGameId() {
                return getLiveId();
            }

            @Override
            public String getAppName() {
                // While the cached name fails NoneUtil.isValidString (for example while it is
                // still null), each call looks it up again and stores the result.
                if (NoneUtil.isValidString(this.appName)) {
                    return this.appName;
                }
                this.appName = getLiveAppName();
                return this.appName;
            }

            @Override
            public String getAppVersion() {
                if (NoneUtil.isValidString(this.appVersion)) {
                    return this.appVersion;
                }
                this.appVersion = DataUtil.getAppVersionName();
                return this.appVersion;
            }

            @Override
            public int getAppVersionCode() {
                // Zero serves as the not-yet-loaded marker, so a real version code of 0 would be
                // fetched again on every call.
                if (this.appVersionCode == 0) {
                    this.appVersionCode = DataUtil.getAppVersionCode();
                }

                return this.appVersionCode;
            }

            @Override
            public String getRecordType() {
                // Concatenating with an empty string converts whatever getLiveMode returns into
                // its string form.
                return "" + ConfigTask.getLiveMode();
            }

            @Override
            public String getLogDir() {
                // Appending an empty string means a null log directory becomes the text "null"
                // rather than a null reference.
                return DataUtil.getSDKLogDir(com.kwai.common.GlobalData.getContext()) + "";
            }
        });
    }

    /**
     * Initializes KwaiAPIFactory with SDK config values and a GlobalConfigListener that answers
     * its queries from the common config, DataUtil and this object's proxies. Init is skipped only
     * when the channel is exactly "ks" and the ISdk plugin is not a KwaiMockSDK. An empty channel,
     * any other channel, or a mock SDK under "ks" all take the init path.
     */
    private void initKwai() {
        if (TextUtils.isEmpty(AllInSDKClient.getChannel()) ||
                !("ks".equals(AllInSDKClient.getChannel()) &&
                        !(PluginsManager.getInstance().getPluginInstance(ISdk.class) instanceof KwaiMockSDK))) {
            // Boolean.valueOf yields true only for the text "true", ignoring letter case, so a
            // missing or malformed setting leaves that option off.
            KwaiAPIFactory.init(com.kwai.common.GlobalData.getContext(), DataUtil.getSDKConfig(PARAM_NAME_APP_ID, ""),
                    Boolean.valueOf(DataUtil.getSDKConfig(PARAM_NAME_TOURIST_ALLOW, "false")),
                    Boolean.valueOf(DataUtil.getSDKConfig(PARAM_NAME_DEBUG, "false")),
                    Boolean.valueOf(DataUtil.getSDKConfig(PARAM_NAME_SWITCH, "false")),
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
                        public void onStatistics(String eventName, Map<String, String> params) {
                            SDKReport.report(eventName, params);
                        }

                        @Override
                        public void onStatistics(String eventName, Map<String, String> params, StaticsRelation staticsRelation) {
                            // A null relation goes to the generic SDK report, and login and pay
                            // relations go to their own Statics loggers. Any other relation is not
                            // reported at all.
                            if (staticsRelation == null) {
                                SDKReport.report(eventName, params);
                            } else if (staticsRelation.equals(StaticsRelation.RELATION_LOGIN)) {
                                Statics.logAllinLoginShowOrClickEvent(eventName, params);
                            } else if (staticsRelation.equals(StaticsRelation.RELATION_PAY)) {
                                Statics.logAllinPayEvent(eventName, params);
                            }
                        }

                        @Override
                        public void onGetAdultResult(int resultCode) {
                            // Maps the result code to an AllInServer query result. 0 gives code
                            // 5001 with status "0", 1 gives code 0 with status "2", and 2 gives
                            // code 0 with status "1"; any other code reports nothing.
                            switch (resultCode) {
                                case 0:
                                    AllInServer.getInstance().onQueryResult(5001, "{\"status\":\"0\"}");
                                    break;
                                case 1:
                                    AllInServer.getInstance().onQueryResult(0, "{\"status\":\"2\"}");
                                    break;
                                case 2:
                                    AllInServer.getInstance().onQueryResult(0, "{\"status\":\"1\"}");
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public JSBridgeProxy getJsBridgeProxy() {
                            // mJSBridgeProxy and mHttpProxy are fields of the enclosing
                            // GameLiveApi, so the SDK receives this object's bridge and HTTP
                            // delegates each time it asks.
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

                        @Override
                        public PWFreeType[] getPWFreeOperators() {
                            // Only operators whose numeric value appears as a key in the operator
                            // JSON are returned, always in the order CMCC, CUCC, CTCC. A null
                            // config yields an empty array rather than null.
                            JSONObject pwf = CommonConfigManager.getCommunicationOperator();
                            if (pwf != null) {
                                List<PWFreeType> pwfList = new ArrayList<>();
                                if (pwf.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                                    pwfList.add(PWFreeType.CMCC);
                                }

                                if (pwf.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                                    pwfList.add(PWFreeType.CUCC);
                                }

                                if (pwf.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                                    pwfList.add(PWFreeType.CTCC);
                                }
                                return pwfList.toArray(new PWFreeType[pwfList.size()]);
                            }
                            return new PWFreeType[0];
                        }

                        // optString yields an empty string for a missing field, so an operator
                        // entry lacking some keys still produces a PWFreeParam.
                        private PWFreeParam toParams(JSONObject json) {
                            if (json != null) {
                                return new PWFreeParam(json.optString("app_id"), json.optString("app_key"),
                                        json.optString("passport_app_id"));
                            }
                            return null;
                        }

                        @Override
                        public Map<PWFreeType, PWFreeParam> getPWFreeParams() {
                            // Unlike getPWFreeOperators, a null operator config returns null here.
                            // An entry whose value cannot be read as a JSON object is logged and
                            // left out of the map, and the remaining operators are still
                            // processed.
                            JSONObject pwf = CommonConfigManager.getCommunicationOperator();
                            if (pwf != null) {
                                Map<PWFreeType, PWFreeParam> result = new HashMap<>();
                                if (pwf.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                                    try {
                                        JSONObject j = pwf.getJSONObject(String.valueOf(PWFreeType.CMCC.getValue()));
                                        result.put(PWFreeType.CMCC, toParams(j));
                                    } catch (Exception e) {
                                        Flog.e(TAG, e.getMessage() + "");
                                    }
                                }

                                if (pwf.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                                    try {
                                        JSONObject j = pwf.getJSONObject(String.valueOf(PWFreeType.CUCC.getValue()));
                                        result.put(PWFreeType.CUCC, toParams(j));
                                    } catch (Exception e) {
                                        Flog.e(TAG, e.getMessage() + "");
                                    }
                                }

                                if (pwf.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                                    try {
                                        JSONObject j = pwf.getJSONObject(String.valueOf(PWFreeType.CTCC.getValue()));
                                        result.put(PWFreeType.CTCC, toParams(j));
                                    } catch (Exception e) {
                                        Flog.e(TAG, e.getMessage() + "");
                                    }
                                }
                                return result;
                            }
                            return null;
                        }

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            // Permission results raised by the SDK are passed to AllInSDKClient
                            // together with the last activity tracked by ActivityLifeCycleManager.
                            AllInSDKClient.onRequestPermissionsResult(ActivityLifeCycleManager.getInstance().getLastActivity(),
                                    requestCode, permissions, grantResults);
                        }

                        @Override
                        public boolean isEnableCertActivity() {
                            return ConfigTask.isCertActivityEnable();
                        }
                    });

        } else {
            Flog.d("GameLiveApi", "channel ks sdk do not need init");
        }
    }

    /**
     * Only mContext is used. Game id, app name and record mode come from the same lazy config that
     * onAppCreate builds, not from the other arguments.
     */
    @Override
    public void init(Context mContext, int mGameId, String mAppName, String mAppKey, int mMode) {

        super.init(mContext, new GameLiveConfig() {
            String appName;
            private int appId;
            private String appVersion;
            private int appVersionCode;

            @Override
            public int getGameId() {
                return getLiveId();
            }

            @Override
            public String getAppName() {
                if (NoneUtil.isValidString(appName)) {
                    return appName;
                }
                appName = getLiveAppName();
                return appName;
            }

            @Override
            public String getAppVersion() {
                if (NoneUtil.isValidString(appVersion)) {
                    return appVersion;
                }
                appVersion = DataUtil.getAppVersionName();
                return appVersion;
            }

            @Override
            public int getAppVersionCode() {
                if (appVersionCode == 0) {
                    appVersionCode = DataUtil.getAppVersionCode();
                }
                return appVersionCode;
            }

            @Override
            public String getRecordType() {
                return "" + ConfigTask.getLiveMode();
            }

            @Override
            public String getLogDir() {
                return DataUtil.getSDKLogDir(com.kwai.common.GlobalData.getContext()) + "";
            }
        });
    }

    /**
     * While a parasitic game is active, its own live id takes precedence over the common config's.
     * The config objects therefore report whichever game is current at the moment they are asked.
     */
    private int getLiveId() {
        if (MultiGame.getInstance().isInParasiticGame()) {
            return MultiGame.getInstance().getCurrentParasiticLiveId();
        } else {
            return CommonConfig.getInstance().getLiveId();
        }
    }


    /**
     * Same selection as getLiveId, applied to the live app name.
     */
    private String getLiveAppName() {
        if (MultiGame.getInstance().isInParasiticGame()) {
            return MultiGame.getInstance().getCurrentParasiticLiveAppName();
        } else {
            return CommonConfig.getInstance().getLiveAppName();
        }
    }

    @Override
    public void initWhenUserLogin() {
        super.initWhenUserLogin();
    }

    @Override
    public void onInitWithActivity() {
        // Redirects to the singleton in the same way as onAppCreate, then runs the post-login
        // setup on it.
        if (getInstance() != this) {
            ((GameLiveApi) getInstance()).onInitWithActivity();
            return;
        }
        initWhenUserLogin();
    }

    /**
     * Returns whatever the most recent constructor stored in sInstance.
     */
    public static GameLive getInstance() {
        return sInstance;
    }

    /**
     * Refuses to start while plugin 5, 12 or 13 reports isRuning, showing a toast and failing with
     * code "8003". Otherwise it records the caller's listener and saves every argument in
     * tempLiveParams for a possible replay after a permission grant. It then starts the engine
     * with localListener, so all callbacks pass through the relay.
     */
    @Override
    public void startLive(Context context, File coverFile, String feedCaption,
                          boolean isLandScapeMode, boolean isHighDefine, GameLiveListener liveListener) {
        if (PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_VOIP) != null
                && PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_VOIP).isRuning()) {
            Toast.makeText(context, ResUtil.getString(context, "user_voip_running"), Toast.LENGTH_SHORT).show();
            // The failure goes to the listener stored by an earlier call, because the liveListener
            // argument has not been recorded at this point.
            if (this.gameLiveListener != null) {
                this.gameLiveListener.onLiveStartFail("8003", context.getResources().getString(ResUtil.getString(context, "user_voip_running")));
            }
            return;
        }
        if (PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_SCREEN_RECORD) != null
                && PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_SCREEN_RECORD).isRuning()) {
            Toast.makeText(com.kwai.common.GlobalData.getContext(), ResUtil.getString(GlobalData.getContext(), "user_videorecord_running"), Toast.LENGTH_SHORT).show();
            if (this.gameLiveListener != null) {
                this.gameLiveListener.onLiveStartFail("8003", GlobalData.getContext().getResources().getString(ResUtil.getString(GlobalData.getContext(), "user_videorecord_running")));
            }
            return;
        }
        if (PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_VIDEO_RECORD) != null
                && PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_VIDEO_RECORD).isRuning()) {
            Toast.makeText(com.kwai.common.GlobalData.getContext(), ResUtil.getString(GlobalData.getContext(), "user_videorecord_running"), Toast.LENGTH_SHORT).show();
            if (this.gameLiveListener != null) {
                this.gameLiveListener.onLiveStartFail("8003", GlobalData.getContext().getResources().getString(ResUtil.getString(GlobalData.getContext(), "user_videorecord_running")));
            }
            return;
        }
        // Excluding localListener stops the relay from becoming its own target, which would make
        // every callback call itself. A null argument leaves the previous listener in place.
        if (localListener != liveListener && liveListener != null) {
            this.gameLiveListener = liveListener;
        }

        // A fresh LiveParams replaces any earlier one on each call, so a later permission grant
        // replays the latest request.
        tempLiveParams = new LiveParams();
        tempLiveParams.activity = context;
        tempLiveParams.caption = feedCaption;
        tempLiveParams.coverFile = coverFile;
        tempLiveParams.isLandscape = isLandScapeMode;
        tempLiveParams.isHD = isHighDefine;
        tempLiveParams.listener = liveListener;
        // The staging flag is set before every start, so a change to KwaiGameConstant.isLiveTest
        // applies to the next live.
        GameLive.getInstance().setStagingEnv(KwaiGameConstant.isLiveTest);
        super.startLive(context, coverFile, feedCaption, isLandScapeMode, isHighDefine, localListener);
    }

    /**
     * This overload skips the plugin checks, the listener relay and tempLiveParams, and passes the
     * caller's listener straight to the engine.
     */
    @Override
    public void startLive(Activity activity, boolean isEnableVoice, GameLiveListener liveListener) {
        GameLive.getInstance().setStagingEnv(KwaiGameConstant.isLiveTest);
        super.startLive(activity, isEnableVoice, liveListener);
    }

    @Override
    public void stopLive() {
        super.stopLive();
    }

    @Override
    public Gift getGiftByGiftId(Integer giftId) {
        return super.getGiftByGiftId(giftId);
    }

    @Override
    public List<GiftMessage> getAllGiftMessages() {
        return super.getAllGiftMessages();
    }

    @Override
    public boolean openMicrophone() {
        return super.openMicrophone();
    }

    @Override
    public boolean closeMicrophone() {
        return super.closeMicrophone();
    }

    @Override
    public LinkedBlockingQueue<QLiveMessageWrapper> getAllFeedMessages() {
        return super.getAllFeedMessages();
    }

    @Override
    public void pauseLive() {
        super.pauseLive();
    }

    /**
     * The argument replaces the stored listener only when one is already stored and the argument
     * is not localListener. The engine then resumes with localListener, so the relay (and isRuning)
     * stays in place. For example, the lifecycle onResume passes localListener with a stored game
     * listener G: G is kept and still hears the callbacks through the relay.
     */
    @Override
    public void resumeLive(GameLiveListener liveListener) {
        if (gameLiveListener != null && localListener != liveListener) {
            this.gameLiveListener = liveListener;
        }
        super.resumeLive(localListener);
    }

    @Override
    public void showBarrage() {
        super.showBarrage();
    }

    /**
     * Registers liveListener before sending the request so that the grant or refusal reaches it.
     * The cast requires the context saved in param to be an Activity.
     */
    private void requestLivePermission(LiveParams param) {
        KwaiAPIFactory.registerLiveListener(liveListener);
        GameLive.getInstance().sendGameLiveRequest((Activity) param.activity, LiveSettingView.getCurrentGameId(), LiveSettingView.getCurrentGameTokenString());
    }

    /**
     * Answers requestLivePermission. On success it replays the saved startLive call; on failure it
     * reports "101" to the stored game listener. Either way it clears tempLiveParams and
     * unregisters itself, so each registration handles a single answer.
     */
    private ILiveListener liveListener = new ILiveListener() {

        @Override
        public void onSuccess(LiveInfo liveInfo) {
            // Cleared before the replay, which saves its own parameters for a further 101.
            LiveParams params = tempLiveParams;
            tempLiveParams = null;
            KwaiAPIFactory.unRegisterLiveListener(this);
            if (params != null) {
                // Account info from the grant is applied first, so it is in place when the
                // replayed startLive runs.
                setAccountInfo(liveInfo);
                startLive(params.activity, params.coverFile, params.caption,
                        params.isLandscape, params.isHD, params.listener);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // The stored listener: a start may pass null and keep the previous one.
            if (tempLiveParams != null && gameLiveListener != null) {
                gameLiveListener.onLiveStartFail("101", msg);
            }
            tempLiveParams = null;
            KwaiAPIFactory.unRegisterLiveListener(this);
        }
    };

    /**
     * Relay handed to the engine. Each callback forwards to gameLiveListener when one is stored
     * and falls back to null, false or a default value when none is. Start, failure and end events
     * also update isRuning.
     */
    private GameLiveListener localListener = new GameLiveListener() {
        @Override
        public void onLiveStartSuccess() {
            Flog.d(TAG, "onLiveStartSuccess");
            if (gameLiveListener != null) {
                gameLiveListener.onLiveStartSuccess();
            }
            isRuning = true;
        }

        @Override
        public void onLiveStartFail(String errorCode, String errorMsg) {
            // A "101" failure, while LiveSettingView holds both a current game id and a token,
            // starts the permission request instead of reporting the failure, and isRuning is left
            // unchanged. Any other code, or a missing id or token, is passed on and marks the live
            // as not running.
            if ("101".equals(errorCode) && !TextUtils.isEmpty(LiveSettingView.getCurrentGameId()) &&
                    !TextUtils.isEmpty(LiveSettingView.getCurrentGameTokenString())) {
                requestLivePermission(tempLiveParams);
            } else {
                if (gameLiveListener != null) {
                    gameLiveListener.onLiveStartFail(errorCode, errorMsg);
                }
                isRuning = false;
            }
        }

        @Override
        public boolean onReciveLiveMsg(QLiveDataBundle bundle) {
            if (gameLiveListener == null) {
                return false;
            }
            return gameLiveListener.onReciveLiveMsg(bundle);
        }

        @Override
        public void onLiveEnd(String reason) {
            if (gameLiveListener != null) {
                gameLiveListener.onLiveEnd(reason);
            }
            isRuning = false;
        }

        @Override
        public BufferData getFrameBufferData() {
            if (gameLiveListener == null) {
                return null;
            }
            return gameLiveListener.getFrameBufferData();
        }

        @Override
        public SurfaceViewAndRanderHandler getSurfaceViewAndRanderHandler() {
            if (gameLiveListener == null) {
                return null;
            }
            return gameLiveListener.getSurfaceViewAndRanderHandler();
        }

        @Override
        public GLSurfaceView getGLSurfaceView() {
            if (gameLiveListener == null) {
                return null;
            }
            return gameLiveListener.getGLSurfaceView();
        }

        @Override
        public View getViewRootWithoutSurfaceView() {
            if (gameLiveListener == null) {
                return null;
            }
            return gameLiveListener.getViewRootWithoutSurfaceView();
        }

        // Location is the only getter here whose fallback is a new default Location rather than
        // null.
        @Override
        public Location getLocation() {
            if (gameLiveListener == null) {
                return new Location();
            }
            return gameLiveListener.getLocation();
        }

        @Override
        public void showTipDialog(String title, String msg) {
            if (gameLiveListener != null) {
                gameLiveListener.showTipDialog(title, msg);
            }
        }

        @Override
        public void onStatisticsEvent(String eventId, final String table) {
            // Every statistics event is reported internally, whether or not a game listener is
            // stored to receive it as well.
            Report.report(LogData.createElementBuilder().action(eventId).detail(table).build());
            if (gameLiveListener != null) {
                gameLiveListener.onStatisticsEvent(eventId, table);
            }
        }
    };

    /**
     * The game's own listener that localListener relays to; startLive and resumeLive assign it.
     */
    private GameLiveListener gameLiveListener;
    /**
     * Set true on a successful start and false on a live end or a reported start failure. isRuning
     * exposes it, which is the same check startLive makes on other plugins.
     */
    private boolean isRuning;

    @Override
    public boolean isRuning() {
        return this.isRuning;
    }

    /**
     * Snapshot of one startLive call, kept so the call can be replayed after a live-permission
     * grant. activity must be an Activity, because requestLivePermission casts it.
     */
    private static class LiveParams {
        Context activity;
        File coverFile;
        String caption;
        boolean isLandscape;
        boolean isHD;
        GameLiveListener listener;
    }

    private LiveParams tempLiveParams;

    /**
     * Bridge handed to the SDK config. JS calls and web-view events go to the shared manager,
     * while title bar calls pass through mTitleBarListener to whichever title bar listener was
     * captured last.
     */
    private JSBridgeProxy mJSBridgeProxy = new JSBridgeProxy() {

        private WebViewJsBridgeProxyManager.TitleBarListener mOpensdkListener;
        // Gives the manager one stable listener object while the real target in mOpensdkListener
        // changes from page to page. Calls are dropped while no target has been captured.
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
        public boolean jsParser(BaseWebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener,
                                Activity activity, String methodName, String data) {
            // The target is taken from the web view itself, not from the titleBarListener
            // argument, and is refreshed on every JS call.
            mOpensdkListener = webView.getTitleBarListener();
            return manager.iFrameJSParser(webView, methodName, data);
        }

        @Override
        public void onActivityResult(WebView webView, Activity context, int requestCode,
                                     int resultCode, Intent data) {
            manager.onActivityResult(webView, context, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(WebView webView, Activity context,
                                               int requestCode, String[] permissions, int[] grantResults) {
            manager.onRequestPermissionsResult(webView, context, requestCode, permissions, grantResults);
        }

        @Override
        public void onDestory(String callbackName) {
            manager.onDestory(callbackName);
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
        public void onPageLoaded(WebView webView,
                                 WebViewJsBridgeProxyManager.TitleBarListener titleBarListener) {
            // Here the argument becomes the target, and the manager receives the forwarding
            // wrapper instead of the argument.
            mOpensdkListener = titleBarListener;
            manager.onPageLoaded(webView, mTitleBarListener);
        }
    };

    /**
     * Each request method passes its arguments unchanged to OkHttpManager.HttpProxyImpl, so HTTP
     * calls the SDK makes through this proxy share that implementation and its cookie handling.
     */
    private HttpProxy mHttpProxy = new HttpProxy() {

        @Override
        public String get(String url, Map<String, String> headers, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.get(url, headers, params);
        }

        @Override
        public String postData(String url, Map<String, String> headers, String data,
                               Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postData(url, headers, data, params);
        }

        @Override
        public String postFrom(String url, Map<String, String> headers, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postFrom(url, headers, params);
        }

        @Override
        public String postFormJSON(String url, Map<String, String> headers,
                                   Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postFormJSON(url, headers, params);
        }

        @Override
        public void setOnceCookie(Map<String, String> cookies) {
            OkHttpManager.HttpProxyImpl.setOnceCookie(cookies);
        }

    };

}
