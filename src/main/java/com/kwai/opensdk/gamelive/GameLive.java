/*
 * Singleton entry point for game live streaming: it holds the host config, the cached login, the
 * chosen capture method and the current push session, and it routes almost every action to the
 * main thread through one Handler. Callers must run init before startLive, and must set the
 * account through the LiveInfo overload, because the string overload sets a flag that blocks
 * starting. startLive picks a capture method, then on the main thread checks the session, init,
 * account, audio permission and cover file, creates a session, chooses a push type, requests the
 * push config and hands it to the screen or view capture controller. stopLive, cleanSession,
 * pauseLive and resumeLive all act on the shared mSession. Callbacks go through a listener proxy
 * whose target listener is swapped for each session.
 */
package com.kwai.opensdk.gamelive;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.kwai.common.internal.compatibility.HardwareEncodeCompatibilityTool;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.gamelive.common.PreferenceUtil;
import com.kwai.opensdk.gamelive.data.AccountInfo;
import com.kwai.opensdk.gamelive.data.Gift;
import com.kwai.opensdk.gamelive.data.GiftMessage;
import com.kwai.opensdk.gamelive.data.QLiveMessageWrapper;
import com.kwai.opensdk.gamelive.data.QLivePushConfig;
import com.kwai.opensdk.gamelive.data.RecordDataInfo;
import com.kwai.opensdk.gamelive.data.RecordMethod;
import com.kwai.opensdk.gamelive.facerecognition.KwaiFaceRecognitionManager;
import com.kwai.opensdk.gamelive.live.ApiListener;
import com.kwai.opensdk.gamelive.live.ConnectionTester;
import com.kwai.opensdk.gamelive.live.LivePartnerPushSession;
import com.kwai.opensdk.gamelive.live.PushTypeChooser;
import com.kwai.opensdk.gamelive.log.LogManager;
import com.kwai.opensdk.gamelive.network.GameLiveRequest;
import com.kwai.opensdk.gamelive.network.MethodToUrl;
import com.kwai.opensdk.gamelive.recordscreen.CaptureScreenController;
import com.kwai.opensdk.gamelive.recordscreen.CaptureViewController;
import com.kwai.opensdk.gamelive.recordscreen.IRecordController;
import com.kwai.opensdk.gamelive.ui.LiveSettingView;
import com.kwai.opensdk.gamelive.ui.LiveUIController;
import com.kwai.opensdk.gamelive.ui.util.LiveUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 直播对外初始化和API接口
 * 需要运行在主线程，所有逻辑都统一路由到主线程处理
 */

public class GameLive {

    private static final String TAG = "GameLive";

    /**
     * Created eagerly when the class loads, so getInstance returns it without any lazy setup or
     * locking.
     */
    protected static GameLive sInstance = new GameLive();

    /**
     * Set by either init overload; startLive treats null here as not initialised and fails with
     * code 100.
     */
    private Context mContext;
    /**
     * Null until init; getAppName, getAppVersion and getAppVersionCode call it directly, so init
     * must come first, while startLive checks it for null before reading the record type.
     */
    private GameLiveConfig mGameLiveConfig;
    /**
     * Recreated on each init; startLive stores the chosen capture method in it, and
     * getRecordController and the push-config callback later read that method to pick screen or
     * view capture.
     */
    private RecordDataInfo mRecordDataInfo; //录屏方式
    /**
     * Replaced on every accepted setAccountInfo call; while it is null, startLive fails with code
     * 101.
     */
    private AccountInfo mAccountInfo;   //缓存用户的登录信息
    /**
     * Connectivity receiver, registered by the first init on the application context.
     */
    private BroadcastReceiver mNetReceiver;
    /**
     * Non-null from the moment startLive creates a session until stopLive or cleanSession runs;
     * while it is set, a new start fails with 105.
     */
    private LivePartnerPushSession mSession;    //对应一轮转播流程
    private LogManager mLogManager; //日志文件管理:logcat log
    /**
     * Capture frame rate read through getFps; it starts at 10 and setRecordFps only changes it to
     * values from 10 to 30.
     */
    private int mFps = 10;
    /**
     * Set to true by the string-based setAccountInfo and to false by the LiveInfo one; while true,
     * startLive fails with code 101 even though mAccountInfo is set.
     */
    private boolean needRefreshAccountInfo; //为true时不能开始直播

    /* 游戏标识，用于日志系统 */
    private String mAppUserId = "";

    /**
     * Single listener object handed out by getLiveListener; the listener stored inside it is
     * replaced by startLive, resumeLive and setGameLiveListener and cleared by cleanSession, so
     * internal code can keep one reference across sessions.
     */
    private MyGameLiveListenerProxy myGameLiveListenerProxy =
            new MyGameLiveListenerProxy();


    /**
     * 主线程Handler，用于把逻辑路由到主线程
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public boolean mNeedToast = true;

    protected GameLive() {

    }

    public Context getContext() {
        return mContext;
    }

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    /**
     * 获取GameLive单例
     *
     * @return GameLive
     */
    public static GameLive getInstance() {
        return sInstance;
    }

    /**
     * Reads straight from the config, so this and the two version getters below need init to have
     * run first.
     */
    public String getAppName() {
        return mGameLiveConfig.getAppName();
    }

    public String getAppVersion() {
        return mGameLiveConfig.getAppVersion();
    }

    public int getAppVersionCode() {
        return mGameLiveConfig.getAppVersionCode();
    }

    public GameLiveConfig getConfig() {
        return mGameLiveConfig;
    }

    public LogManager getLogManager() {
        return mLogManager;
    }

    /**
     * 初始化GameLive
     *
     * @param context      context
     * @param gameId       游戏ID
     * @param appName      APP名称
     * @param appVersion   APP版本名称
     * @param versionCode  APP版本号
     *
     * @deprecated 使用 {@link #init(Context, GameLiveConfig)}代替
     */
    @Deprecated
    public void init(final Context context, final int gameId, final String appName, final String appVersion,
            final int versionCode) {
        mContext = context;
        mRecordDataInfo = new RecordDataInfo();
        // The anonymous config echoes the arguments; its log dir is the external storage root and
        // its record type is null.
        mGameLiveConfig = new GameLiveConfig() {
            @Override
            public int getGameId() {
                return gameId;
            }

            @Override
            public String getAppName() {
                return appName;
            }

            @Override
            public String getAppVersion() {
                return appVersion;
            }

            @Override
            public int getAppVersionCode() {
                return versionCode;
            }

            @Override
            public String getLogDir() {
                // Concatenating with an empty string turns the storage directory File into its
                // path string.
                return Environment.getExternalStorageDirectory() + "";
            }

            @Override
            public String getRecordType() {
                // A null record type makes startLive skip the config-driven choice and fall back
                // to the API-level and listener checks.
                return null;
            }
        };

        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers a connectivity receiver that passes every network change to the shared
        // ConnectionTester; only the first init registers it, on the application context.
        if (mNetReceiver == null) {
            mNetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectionTester.getInstance().onNetworkTypeChange();
                }
            };
            mContext.getApplicationContext().registerReceiver(mNetReceiver, netIntentFilter);
        }
        // The log manager is created once and kept across repeated init calls.
        if (mLogManager == null) {
            mLogManager = new LogManager(context);
        }
    }

    /**
     * 初始化GameLive
     *
     * @param context          context
     * @param gameLiveConfig   gameLiveConfig
     *
     * @see #initWhenUserLogin()
     * @see #setAccountInfo(LiveInfo)
     */
    public void init(final Context context, GameLiveConfig gameLiveConfig) {

        // Same steps as the deprecated overload, but the caller supplies the config, including the
        // record type that startLive reads.
        this.mContext = context;
        mRecordDataInfo = new RecordDataInfo();
        this.mGameLiveConfig = gameLiveConfig;

        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (mNetReceiver == null) {
            mNetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectionTester.getInstance().onNetworkTypeChange();
                }
            };
            this.mContext.getApplicationContext().registerReceiver(mNetReceiver, netIntentFilter);
        }
        if (mLogManager == null) {
            mLogManager = new LogManager(context);
        }

    }

    /**
     * 用户登录后调用：开始硬编码兼容性检测，并记录游戏标识
     */
    public void initWhenUserLogin() {
        // A failure in the hardware-encoder check is only logged, so the game identifier below is
        // still recorded.
        try {
            HardwareEncodeCompatibilityTool.startCheck(GameLive.getInstance().getContext());
        } catch (Exception e) {
            Flog.e(TAG, Log.getStackTraceString(e));
        }
        /* 把游戏标识符(来源于界面, 用于日志系统识别游戏身份)赋值给mAppUserId */
        mAppUserId = LiveSettingView.getCurrentGameId();
    }

    /**
     * 缓存用户登录信息
     *
     * @param uid           用户ID
     * @param ssecurity     用户ssecurity
     * @param serviceToken  用户ServiceToken
     */
    public void setAccountInfo(String uid, String ssecurity, String serviceToken) {
        // Passes empty icon and name to the deprecated overload, which also marks the account as
        // needing a refresh.
        setAccountInfo(uid, ssecurity, serviceToken, "", "");
    }

    /**
     * 缓存用户登录信息
     *
     * @param uid           用户ID
     * @param ssecurity     用户ssecurity
     * @param serviceToken  用户ServiceToken
     * @param userIcon      用户头像
     * @param userName      用户名称
     *
     * @deprecated 使用 {@link #setAccountInfo(LiveInfo)}代替
     */
    @Deprecated
    public void setAccountInfo(String uid, String ssecurity, String serviceToken, String userIcon,
            String userName) {
        // A missing token or ssecurity returns without touching the cached account or the refresh
        // flag; an empty uid is still accepted.
        if (TextUtils.isEmpty(serviceToken) || TextUtils.isEmpty(ssecurity)) {
            Log.e(TAG, "set account info cancel , serviceToken empty:" + TextUtils.isEmpty(serviceToken)
                    + " ssecurity empty:" + TextUtils.isEmpty(ssecurity));
            return;
        }

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserIcon(userIcon);
        accountInfo.setUserName(userName);
        accountInfo.setUid(uid);
        accountInfo.setSsecurity(ssecurity);
        accountInfo.setServiceToken(serviceToken);
        this.mAccountInfo = accountInfo;
        // Every accepted login restarts the hardware-encoder compatibility check with the context
        // saved by init.
        HardwareEncodeCompatibilityTool.startCheck(GameLive.getInstance().getContext());
        // An account set this way still makes startLive fail with code 101 until the LiveInfo
        // overload clears this flag.
        needRefreshAccountInfo = true;
    }

    /**
     * 缓存用户登录信息
     *
     * @param info 用户信息
     */
    public void setAccountInfo(LiveInfo info) {
        // Null info keeps the previous account and refresh flag unchanged.
        if (info == null) {
            Log.e(TAG, "set account info cancel , liveInfo is null");
            return;
        }

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserIcon(info.getUserIcon());
        accountInfo.setUserName(info.getUserName());
        accountInfo.setUid(info.getUserId());
        accountInfo.setSsecurity(info.getSsecurity());
        accountInfo.setServiceToken(info.getServiceToken());
        this.mAccountInfo = accountInfo;
        HardwareEncodeCompatibilityTool.startCheck(GameLive.getInstance().getContext());
        KwaiFaceRecognitionManager.getInstance().setLiveInfo(info);//更新人脸识别使用的liveInfo
        // Clearing the flag is what lets startLive pass its account check.
        needRefreshAccountInfo = false;
    }

    /**
     * 开始直播，显示直播设置界面
     *
     * @param activity         activity
     * @param isLandscape      是否开启横屏直播
     * @param listener         直播回调事件（仅当前session生效）
     *
     */
    public void startLive(final Activity activity,
            final boolean isLandscape,
            final GameLiveListener listener) {

        // Posted to the main looper so the settings UI is always shown on the UI thread, whatever
        // thread calls this.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveUIController.showLiveSetting(activity, isLandscape, listener);
            }
        });
    }

    /**
     * Registers a face-recognition callback that retries the start once verification passes:
     * through the open settings view if there is one, otherwise by calling the headless startLive
     * again with the same arguments, which registers this callback again.
     */
    private void setFaceRecognitionListener(final Context context, final File coverFile, final String caption,
            final boolean isLandscape, final boolean isHD, final GameLiveListener listener) {
        KwaiFaceRecognitionManager.getInstance()
                .setOnFaceRecognitionListener(new KwaiFaceRecognitionManager.KwaiFaceRecognitionListener() {
                    @Override
                    public void onValidated() {
                        LiveSettingView liveSettingView = LiveUIController.getController().getSettingView();
                        if (liveSettingView != null) {
                            liveSettingView.reStartLiveImpl();
                        } else {
                            startLive(context, coverFile, caption, isLandscape, isHD, listener);
                        }
                    }
                });
    }

    /**
     * 开始直播,剥离ui界面
     *
     * @param context          activity或其他Context
     * @param isLandscape      是否开启横屏直播
     * @param listener         直播回调事件（仅当前session生效）
     */
    public void startLive(final Context context,
            final File coverFile,
            final String caption,
            final boolean isLandscape,
            final boolean isHD,
            final GameLiveListener listener) {

        // Registered before any check so that a later verification can restart with exactly these
        // arguments.
        setFaceRecognitionListener(context, coverFile, caption, isLandscape, isHD, listener);

        //仅在没有直播设置窗口时统计开始直播
        if (LiveUIController.getController().getSettingView() == null) {
            Statics.logAllinLiveEvent("allin_sdk_start_live");//直播统计：点击开始直播
        }

        // Capture method choice, skipped when the listener is null, which keeps the method already
        // stored: the config type wins, with screen capture only on API 21 and up; otherwise API
        // 21 and up defaults to screen capture; otherwise any frame source on the listener selects
        // view capture. For example, TYPE_SCREEN on API 19 leaves method null and falls through to
        // the listener check.
        if (listener != null) {
            RecordMethod method = null;
            if (mGameLiveConfig != null && mGameLiveConfig.getRecordType() != null) {
                if (GameLiveConfig.TYPE_SCREEN.equals(
                        mGameLiveConfig.getRecordType()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    method = RecordMethod.CAPTURE_SCREEN;
                } else if (GameLiveConfig.TYPE_RECORD.equals(mGameLiveConfig.getRecordType())) {
                    method = RecordMethod.CAPTURE_SURFACE_VIEW;
                }
            }
            if (method != null) {
                mRecordDataInfo.setMethod(method);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mRecordDataInfo.setMethod(RecordMethod.CAPTURE_SCREEN);
            } else if (listener.getFrameBufferData() != null || listener.getGLSurfaceView() != null
                    || listener.getSurfaceViewAndRanderHandler() != null || listener.getViewRootWithoutSurfaceView() != null) {
                mRecordDataInfo.setMethod(RecordMethod.CAPTURE_SURFACE_VIEW);
            } else {
                // Fails with 106 directly on the given listener and returns before the listener is
                // put into the proxy and before any session exists.
                listener.onLiveStartFail("106", "no set live view or android api not support");
                return;
            }
        }
        // From here every failure is reported through the proxy, so it reaches this listener.
        myGameLiveListenerProxy.setGameLiveListener(listener);
        myGameLiveListenerProxy.onUserClickLiveStart();

        /**
         * 保存本次的选择项
         */
        PreferenceUtil.setLivePartnerLandscape(context, isLandscape);
        // The landscape and HD choices are saved before any check, so they are kept even if this
        // start fails.
        PreferenceUtil.setLivePartnerHD(context, isHD);

        // The remaining checks run on the main thread in this order; the first one that fails
        // reports its code through the proxy and returns without creating a session.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An existing session blocks a new start with 105, except while face recognition
                // is handling the fail callback, when the retry after verification is allowed to
                // replace it.
                if (mSession != null && !KwaiFaceRecognitionManager.getInstance().isProxyLiveStartFailCallback()) {
                    if (getLiveListener() != null) {
                        getLiveListener().onLiveStartFail("105",
                                "trying start live or have living");
                    }
                    return;
                }
                if (mContext == null) {
                    if (getLiveListener() != null) {
                        getLiveListener()
                                .onLiveStartFail("100", "not init sdk,please init sdk first step");
                    }
                    return;
                }
                // Requires an account set through the LiveInfo overload; a null account or a
                // pending refresh both fail with 101.
                if (mAccountInfo == null || needRefreshAccountInfo) {
                    if (getLiveListener() != null) {
                        getLiveListener()
                                .onLiveStartFail("101",
                                        "you should request live permission,and set live info to sdk");
                    }
                    return;
                }
                //检查录音权限
                if (!checkPermission()) {
                    if (getLiveListener() != null) {
                        getLiveListener().onLiveStartFail("107", " you have no record permission");
                    }
                    return;
                }
                // The cover must be an existing, readable regular file; a null file also fails
                // with 109.
                if (!checkCover(coverFile)) {
                    if (getLiveListener() != null) {
                        getLiveListener().onLiveStartFail("109", " you have no file ");
                    }
                    return;
                }
                // Built from the application context rather than the context passed in.
                mSession = new LivePartnerPushSession(context.getApplicationContext(), false);
                /**
                 * 检测推流模式
                 */
                mSession.choosePushType(new PushTypeChooser.Listener() {
                    @Override
                    public void onSuccess() {

                        //通过全局handler使任务回归主线程执行
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The push-type result is handled in a later main-thread task; if
                                // cleanSession has run in between, the session is null and no
                                // config is requested.
                                if (mSession == null) {
                                    return;
                                }
                                /**
                                 * 请求开始直播需要的信息
                                 */
                                mSession.requestStartPush(caption, coverFile, isLandscape, mGameLiveConfig.getGameId(),
                                        new ApiListener<QLivePushConfig>() {
                                            @Override
                                            public void onSuccess(final QLivePushConfig data) {
                                                //通过全局handler使任务回归主线程执行
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Checked again because the config request also
                                                        // completes asynchronously and the session may have
                                                        // been cleared meanwhile.
                                                        if (mSession == null) {
                                                            return;
                                                        }
                                                        // The method chosen at the top of startLive decides
                                                        // which controller receives the push config: screen
                                                        // capture gets the context, view capture gets the
                                                        // session.
                                                        if (mRecordDataInfo.getMethod().equals(RecordMethod.CAPTURE_SCREEN)) {
                                                            CaptureScreenController.getInstance().init(context, data);
                                                        } else if (mRecordDataInfo.getMethod().equals(RecordMethod.CAPTURE_SURFACE_VIEW)) {
                                                            CaptureViewController.getInstance()
                                                                    .init(data, mSession);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(String errorCode, String errorMessage) {
                                                if (getLiveListener() != null) {
                                                    // The server's refusals (no permission or real name,
                                                    // under 18, blocked) go to face recognition as on the
                                                    // push-type path; stopping then waits for its stop
                                                    // listener.
                                                    KwaiFaceRecognitionManager.getInstance().setProxyLiveStartFailCallback(errorCode);
                                                    if (KwaiFaceRecognitionManager.getInstance().isProxyLiveStartFailCallback()) {
                                                        KwaiFaceRecognitionManager.getInstance()
                                                                .setKwaiLiveStopListener(new KwaiFaceRecognitionManager.KwaiLiveStopListener() {
                                                                    @Override
                                                                    public void onStop() {
                                                                        stopLive();
                                                                    }
                                                                });
                                                    }
                                                    // Known HTTP codes are mapped to a live error code
                                                    // and message; unmapped codes are passed through
                                                    // unchanged.
                                                    Pair<String, String> error =
                                                            LiveUtil.httpErrorCodeToLiveErrorCode(errorCode);
                                                    if (error != null) {
                                                        getLiveListener().onLiveStartFail(error.first, error.second);
                                                    } else {
                                                        getLiveListener().onLiveStartFail(errorCode, errorMessage);
                                                    }
                                                }
                                                // Any other config-request error stops the session on
                                                // the main thread.
                                                if (!KwaiFaceRecognitionManager.getInstance().isProxyLiveStartFailCallback()) {
                                                    stopLive();
                                                }
                                            }
                                        });
                            }
                        });

                    }


                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        if (getLiveListener() != null) {
                            // Lets face recognition decide from the error code whether it takes
                            // over; when it does, stopping waits for its stop listener so the
                            // session stays in place for the retry after verification.
                            KwaiFaceRecognitionManager.getInstance().setProxyLiveStartFailCallback(errorCode);
                            if (KwaiFaceRecognitionManager.getInstance().isProxyLiveStartFailCallback()) {
                                KwaiFaceRecognitionManager.getInstance()
                                        .setKwaiLiveStopListener(new KwaiFaceRecognitionManager.KwaiLiveStopListener() {
                                            @Override
                                            public void onStop() {
                                                stopLive();
                                            }
                                        });
                            }
                            Pair<String, String> error = LiveUtil.httpErrorCodeToLiveErrorCode(errorCode);
                            if (error != null) {
                                getLiveListener().onLiveStartFail(error.first, error.second);
                            } else {
                                getLiveListener().onLiveStartFail(errorCode, errorMessage);
                            }
                        }

                        // Without that takeover the session is stopped at once.
                        if(!KwaiFaceRecognitionManager.getInstance().isProxyLiveStartFailCallback()) {
                            stopLive();
                        }
                    }
                });

            }
        });

    }

    private boolean checkCover(File coverFile) {
        return coverFile!=null&&coverFile.exists()&&coverFile.isFile()&&coverFile.canRead();
    }

    private boolean checkPermission() {
        // Only audio recording permission is checked here; screen-capture consent is handled later
        // in onActivityResult.
        return PermissionUtil.checkPermission(GameLive.getInstance().getContext(), Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 停止直播
     */
    public void stopLive() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The end event is logged and the barrage closed even when no session exists.
                Statics.logAllinLiveEvent("allin_sdk_end_live");//直播统计：点击结束直播
                // closeBarrage posts another task, so the barrage actually closes after this task
                // finishes.
                closeBarrage();//释放弹幕资源
                if (mSession == null) {
                    return;
                }

                if (mSession != null) {
                    // Calls stop and then checkNeedDestoryManual, then drops the session so that a
                    // later start passes the 105 check.
                    mSession.stop();
                    mSession.checkNeedDestoryManual();
                    mSession = null;
                }
            }
        });
    }

    /**
     * 清理当前session和直播回调
     */
    public void cleanSession() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing the session lets the next startLive pass its 105 check, and clearing
                // the listener stops callbacks for the ended session.
                mSession = null;
                myGameLiveListenerProxy.setGameLiveListener(null);
            }
        });
    }

    /**
     * 当app回到前台的时候调用，恢复录制
     *
     * @param gameLiveListener gameLiveListener
     */
    public void resumeLive(final GameLiveListener gameLiveListener) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSession != null) {
                    // Acts only when a session exists; it reinstalls the caller's listener,
                    // resumes the live UI and then resumes the controller for the current capture
                    // method.
                    myGameLiveListenerProxy.setGameLiveListener(gameLiveListener);
                    LiveUIController.onResume();
                    getRecordController().resume();

                }
            }
        });

    }

    /**
     * 当app进入后台（home键或者直接压后台）时
     */
    public void pauseLive() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSession != null) {
                    // Pauses the controller for the method chosen in startLive; without a session
                    // nothing happens.
                    getRecordController().pause();
                }
            }
        });
    }

    /**
     * 权限回调，需要手动添加至宿主Activity
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded only while the settings view is open; otherwise the result is dropped.
        LiveSettingView liveSettingView = LiveUIController.getController().getSettingView();
        if (liveSettingView != null) {
            liveSettingView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * 权限回调，需要手动添加至宿主Activity
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The settings view sees the result first, then the screen-capture controller handles it:
        // a user cancel fails with 104 and stops the live, a grant starts recording into the
        // current session with the returned data.
        LiveSettingView liveSettingView = LiveUIController.getController().getSettingView();
        if (liveSettingView != null) {
            liveSettingView.onActivityResult(requestCode, resultCode, data);
        }
        CaptureScreenController.getInstance()
                .onActivityResult(requestCode, resultCode, data, new CaptureScreenController.CaptureScreenListener() {
                    @Override
                    public void onUserCancel() {
                        if (getLiveListener() != null) {
                            getLiveListener()
                                    .onLiveStartFail("104",
                                            " can not live ,you should grant record permission ");
                        }
                        stopLive();
                    }

                    @Override
                    public void onGrantPermission() {
                        CaptureScreenController.getInstance().record(data, mSession);
                    }
                });
    }

    public IRecordController getRecordController() {
        // Chooses the controller from the stored capture method; any other method returns null.
        if (mRecordDataInfo.getMethod().equals(RecordMethod.CAPTURE_SCREEN)) {
            return CaptureScreenController.getInstance();
        } else if (mRecordDataInfo.getMethod().equals(RecordMethod.CAPTURE_SURFACE_VIEW)) {
            return CaptureViewController.getInstance();
        }
        return null;
    }

    public Gift getGiftByGiftId(Integer giftId) {
        // Null when no session exists; otherwise the session looks up the gift by its id.
        if (mSession == null) {
            return null;
        }
        return mSession.getGift(giftId);
    }

    public LinkedBlockingQueue<QLiveMessageWrapper> getAllFeedMessages() {
        // Both message getters read from the controller for the current capture method.
        return getRecordController().getAllFeedMessages();
    }

    public List<GiftMessage> getAllGiftMessages() {
        return getRecordController().getAllGiftMessages();
    }

    public GameLiveListener getLiveListener() {
        return myGameLiveListenerProxy;
    }

    /**
     * 打开麦克风
     * @return true:成功 false：失败
     */
    public boolean openMicrophone() {
        // Returns false when there is no session or no adapter to apply the change to;
        // openMicrophone passes 0 and closeMicrophone passes 1 to setMuteMicrophone.
        if (mSession == null || mSession.getAryaAdapter() == null) {
            return false;
        }
        mSession.getAryaAdapter().getArya().setMuteMicrophone(0);
        return true;
    }

    /**
     * 关闭麦克风
     * @return true:成功 false：失败
     */
    public boolean closeMicrophone() {
        if (mSession == null || mSession.getAryaAdapter() == null) {
            return false;
        }
        mSession.getAryaAdapter().getArya().setMuteMicrophone(1);
        return true;
    }

    public boolean setRecordFps(int fps) {
        // The range is inclusive: 10 and 30 are accepted, while 9 or 31 return false and keep the
        // previous value.
        if (fps < 10 || fps > 30) {
            return false;
        }
        mFps = fps;
        return true;
    }

    /**
     * 显示直播页面的弹幕
     */
    public void showBarrage() {
        // Barrage actions are posted to the main thread, so they run after any live tasks already
        // in the queue.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveUIController.showBarrage();
            }
        });
    }

    public void showBarrageSmall() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveUIController.getController().showSmall();
            }
        });
    }

    public void showBarrageNormal() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveUIController.getController().showNormal();
            }
        });
    }

    public void closeBarrage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveUIController.closeBarrage();
            }
        });
    }

    /**
     * 当宿主Activity onConfigurationChanged时调用
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        // Posted, so the UI reacts to the new configuration on the main thread after this call
        // returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveUIController.onConfigurationChanged(newConfig);
            }
        });
    }

    /**
     * 设置直播回调
     * @param gameLiveListener gameLiveListener
     */
    public void setGameLiveListener(GameLiveListener gameLiveListener) {
        // Replaces the proxy's listener right away on the calling thread, unlike cleanSession,
        // which clears it in a posted task.
        myGameLiveListenerProxy.setGameLiveListener(gameLiveListener);
    }

    public int getFps() {
        return mFps;
    }

    public void setStagingEnv(boolean test) {
        // Sets a static flag that every use of the URL mapping shares.
        MethodToUrl.stagingEnv = test;
    }

    public void setNeedToast(boolean need) {
        this.mNeedToast = need;
    }

    public boolean stagingEnv() {
        return MethodToUrl.stagingEnv;
    }

    public String getAppUserId() {
        return mAppUserId;
    }

    public Handler getHandler() {
        return mHandler;
    }

    private Intent mRecordIntent;

    public void saveRecordIntent(Intent intent) {
        mRecordIntent = intent;
    }

    public Intent getRecordIntent() {
        return mRecordIntent;
    }

    public LivePartnerPushSession getSession() {
        return mSession;
    }

    public boolean sendGameLiveRequest(Activity activity, String requestKey,
            String requestJson) {
        // Returns whether the request ran; false when the app validation fails.
        GameLiveRequest request = new GameLiveRequest(requestKey, requestJson);
        return sendRequest(activity, request);
    }

    /**
     * 切换直播用户
     *
     * @param activity    activity
     * @param requestKey  请求的key
     * @param requestJson 请求数据
     */
    public void changeLiveUser(Activity activity, String requestKey, String requestJson) {
        // Same path as sendGameLiveRequest but with the extra true flag; the result is discarded.
        sendRequest(activity, new GameLiveRequest(requestKey, requestJson, true));
    }

    private boolean sendRequest(Activity activity, CoreRequest request) {
        if (request == null) {
            com.kwai.opensdk.allin.internal.log.Log.e(TAG, "Please give me your request");
            return false;
        }

        // Requests that need it first validate the companion app; on failure the request's own
        // error handler runs and nothing is executed.
        if (request.needValidateApp()) {
            if (!KwaiAPIFactory.validateApp()) {
                com.kwai.opensdk.allin.internal.log.Log.e(TAG, "Please install latest kwai app");
                request.onValidateAppError();
                return false;
            }
        }

        // The activity's package name is attached before execution, so activity must be non-null
        // here.
        request.setPackageName(activity.getPackageName());
        return request.execute(activity);
    }
}
