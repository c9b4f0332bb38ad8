/*
 * Static logging facade that configures log writing and file storage and uploads the stored log
 * files to a server. init must run first: it stores the application context and config, starts the
 * log writer and the file engine, and registers uploadTask with LogDispatcher so that tasks it
 * delivers trigger uploads. Logging calls wrap a level, tag and message in a LogInfo and pass it
 * to LogPoet. The public upload first obtains a task id and then calls the private synchronized
 * upload, which runs one transfer at a time on Async. Listener callbacks are posted to the main
 * thread through mHanlder.
 */
package com.kwai.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.kwai.components.MyLog;
import com.kwai.components.MyLogConfig;
import com.kwai.components.StringBuilderHolder;
import com.kwai.logger.http.LogTaskManager;
import com.kwai.logger.http.ObiwanApiService;
import com.kwai.logger.internal.LogDispatcher;
import com.kwai.logger.internal.LogPoet;
import com.kwai.logger.model.ObiwanConfig;
import com.kwai.logger.upload.LogFileUploadTransfer;
import com.kwai.logger.upload.UploadRequestParams;
import com.kwai.logger.utils.KwaiLogConstant;
import com.kwai.logger.utils.LogConfigUtils;
import com.kwai.logger.utils.NetworkUtils;
import com.kwai.logger.utils.PreConditions;
import com.kwai.logger.utils.SharedPreferencesUtil;
import com.kwai.logger.utils.SysUtils;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.async.Async;
import com.kwai.middleware.azeroth.utils.TextUtils;

import java.util.concurrent.Future;

import org.json.JSONException;

/**
 * All state is held in static fields, so every caller in the process shares one configuration and
 * at most one running upload.
 */
public final class KwaiLog {
    public static final String ACTION_UPLOAD_LOG = "uploadlog";
    public static final String ACTION_UPLOAD_USER_LOG = "upload_user_log";
    /**
     * The value -1 marks that no upload has happened yet, so the first time check in uploadAction
     * always passes. The field is volatile because it is read and written from broadcast and
     * worker paths.
     */
    private static volatile long sLastUploadLogTime = -1;
    private static final String TAG = "KwaiLog";
    private static Context sContext;
    private static KwaiLogConfig sKwaiLogConfig = null;
    /**
     * 10 * 60 * 1000 = 600,000 ms, which is ten minutes; getUploadInterval uses it only in debug
     * mode.
     */
    private static final long UPLOAD_INTERVAL = 10 * 60 * 1000;
    private static MyLogConfig sLogConfig;
    /**
     * Of these codes, only MSG_FAILURE has a case in mHanlder.handleMessage.
     */
    private static final int MSG_PROCESS = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_FAILURE = 3;

    private KwaiLog() {
    }

    /**
     * The explicit null check returns early whether or not PreConditions throws. The order of the
     * later steps matters: sContext must be assigned before LogPoet.init and MyLog.init use the
     * config.
     */
    public static void init(Context context, KwaiLogConfig config) {
        PreConditions.checkNotNull(config, "config should not be null!");
        PreConditions.checkNotNull(context, "context should not be null!");

        if (config == null || context == null) {
            return;
        }

        Azeroth.get().getUpgradeChecker().register("obiwan", "2.0.10");

        BaseConfigurator.init(LogDispatcher.get()::appendTask);

        // Only the application context is kept, so the static field does not pin the caller's
        // activity or service.
        sContext = context.getApplicationContext();

        sKwaiLogConfig = config;
        LogPoet.init(sContext, sKwaiLogConfig);
        LogDispatcher.get().registerListener(KwaiLog::uploadTask);
        // This copy of the config is kept in sLogConfig, and its root folder is created up front
        // if it is missing.
        sLogConfig = LogConfigUtils.create(config.getFileRootFolder(), config.getAppName(),
                config.getLogLevel()).build();
        if (!sLogConfig.getLogFileRootFolder().exists()){
            sLogConfig.getLogFileRootFolder().mkdirs();
        }

        // The engine gets its own config built from the same inputs, with a fixed log level
        // instead of the configured one. The keep period converts days to ms; for example, 7 days
        // becomes 7 * 86,400,000 = 604,800,000 ms. The 24L makes the product a long, so large day
        // counts do not overflow an int.
        MyLogConfig engineConfig = LogConfigUtils.create(config.getFileRootFolder(), config.getAppName(), config.getLogLevel()).build();
        engineConfig.setLogLevel(63);
        engineConfig.setFileKeepPeriod(config.getMaxDay() * 24L * 60 * 60 * 1000);
        engineConfig.setMaxFileBlockCount(config.getFileBlockCount());
        engineConfig.setFileBlockSize(config.getFileBlockSize());
        MyLog.init(engineConfig);

        // A method reference to testEnv is passed, not the current value of the flag.
        ObiwanApiService.get().init(config.getKpn(), config.getSid(), config::testEnv);
    }

    /**
     * Registers a receiver for connectivity broadcasts on the application context. A retry happens
     * only when the stored KEY_NEED_UPLOAD_LOG flag is non-zero and the network is available.
     */
    private static void listenerNetwork() {
        sContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean needUploadLog = SharedPreferencesUtil.getInt(sContext, "KEY_NEED_UPLOAD_LOG", 0) != 0;

                if (!needUploadLog) {
                    return;
                }

                if (NetworkUtils.networkAvailable(context)) {
                    retryUpload();
                }

            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The extra info saved under KEY_FAILED_UPLOAD_INFO is sent again, or the empty string if none
     * was saved.
     */
    private static void retryUpload() {
        String extraInfo = SharedPreferencesUtil.getString(sContext, "KEY_FAILED_UPLOAD_INFO", "");
        String uid = KwaiLog.sKwaiLogConfig.getUid();

        uploadAction(uid, extraInfo);
    }

    /**
     * Drops the request when uid no longer matches the configured uid. Otherwise it throttles
     * uploads: with the last upload at 1,000,000 and an interval of 600,000, a call at 1,500,000
     * is skipped and a call at 1,700,000 proceeds. The timestamp is set right after the upload is
     * submitted, whatever its outcome.
     */
    private static void uploadAction(String uid, String extraInfo) {
        if (!TextUtils.equals(uid, KwaiLog.sKwaiLogConfig.getUid())) {
            e(TAG, " upload action with " + uid + "diverged from " + KwaiLog.sKwaiLogConfig.getUid());
            return;
        }

        if (System.currentTimeMillis() - sLastUploadLogTime > getUploadInterval()) {
            upload("", extraInfo, new KwaiUploadLogListener());
            sLastUploadLogTime = System.currentTimeMillis();
            e(TAG, " onUploadLog " + uid);
        } else {
            e(TAG, " onUploadLog but cancel ,upload time is litter then 30 min");
        }
    }

    /**
     * Uses the fixed ten-minute interval in debug mode and the configured interval in all other
     * cases.
     */
    private static long getUploadInterval() {
        if (Azeroth.get().isDebugMode()) {
            return UPLOAD_INTERVAL;
        } else {
            return sKwaiLogConfig.getUploadInterval();
        }
    }

    /**
     * Holds the upload in flight. The synchronized upload checks it so that transfers never
     * overlap.
     */
    private static volatile Future<?> mFuture;


    /**
     * The dispatcher's timer is paused for the length of the upload and restarted on failure or
     * success. A call rejected because another upload is running also reports failure, so the
     * timer restarts in that case too.
     */
    private static void uploadTask(ObiwanConfig.Task task) {
        d(TAG, "upload taks:" + task.taskId);
        LogDispatcher.get().pauseTimer();
        upload(task.taskId, task.extraInfo, new KwaiUploadLogListener() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                LogDispatcher.get().startTimer();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                LogDispatcher.get().startTimer();
            }
        });
    }

    /**
     * Two steps: first obtain a task id using did, uid and token, then start the transfer. If
     * obtaining the id fails, the error is logged and the listener hears UPLOAD_FAILED.
     */
    public static void upload(String extraInfo, KwaiUploadListener listener) {
        if (sKwaiLogConfig == null) {
            upload(null, extraInfo, listener); // reports NOT_INIT
            return;
        }
        LogTaskManager.prepareTaskId(sKwaiLogConfig.getDid(), sKwaiLogConfig.getUid(), sKwaiLogConfig.getToken())
                .subscribe(taskId -> {
                    MyLog.d("prepare task success:" + taskId);
                    upload(taskId, extraInfo, listener);
                }, error -> {
                    MyLog.e("prepare task id fail:", error);
                    notifyUploadFailure(listener, KwaiLogConstant.Error.UPLOAD_FAILED.getErrCode(),
                            KwaiLogConstant.Error.UPLOAD_FAILED.getErrMsg() + ": " + error.getMessage());
                });
    }

    /**
     * The class lock together with the mFuture check admits one transfer at a time. A second call
     * while one is running gets FREQUENCE_EXCEED at once, delivered on the calling thread rather
     * than posted.
     */
    private static synchronized void upload(String taskId, String extraInfo, KwaiUploadListener listener) {
        if (mFuture != null && !mFuture.isCancelled() && !mFuture.isDone()) {
            listener.onFailure(KwaiLogConstant.Error.FREQUENCE_EXCEED.getErrCode(), KwaiLogConstant.Error.FREQUENCE_EXCEED.getErrMsg());
            return;
        }

        if (checkInited()) {

            // The transfer runs on Async. The inner listener re-posts each callback through the
            // notify helpers, so the caller's listener runs on the main thread.
            mFuture = Async.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogFileUploadTransfer.doUpload(sContext, getUploadRequestParams(),
                                new KwaiUploadListener() {
                                    @Override
                                    public void onProgress(long current, long total) {
                                        notifyUploadProcess(listener, current, total);
                                    }

                                    @Override
                                    public void onFailure(int errCode, String errMsg) {
                                        notifyUploadFailure(listener, errCode, errMsg);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        notifyUploadSuccess(listener);
                                    }
                                });
                    } catch (JSONException e) {
                        // A JSONException from building the parameters is logged at level 16
                        // and reported to the listener as UPLOAD_FAILED.
                        KwaiLog.addLog(16, Log.getStackTraceString(e),"updaload");
                        notifyUploadFailure(listener, KwaiLogConstant.Error.UPLOAD_FAILED.getErrCode(),
                                KwaiLogConstant.Error.UPLOAD_FAILED.getErrMsg() + ": " + e.getMessage());
                    }
                }

                // The parameters are read from the config when the task runs, not when upload is
                // called. taskId and extraInfo come from the enclosing call.
                private UploadRequestParams getUploadRequestParams() throws JSONException {
                    UploadRequestParams params = new UploadRequestParams();
                    params.mAppId = sKwaiLogConfig.getAppId();
                    params.mUid = sKwaiLogConfig.getUid();
                    params.mFileFolder = sKwaiLogConfig.getFileRootFolder();
                    params.mSid = sKwaiLogConfig.getSid();
                    params.mToken = sKwaiLogConfig.getToken();
                    params.mDid = sKwaiLogConfig.getDid();
                    params.mSys = SysUtils.getSys();
                    params.mDeviceMod = SysUtils.getDeviceMod();
                    params.mAppVersion = SysUtils.getAppVersion(sContext);
                    params.mTaskId = taskId;
                    params.mExtraInfo = extraInfo;
                    return params;
                }
            });
        } else {
            notifyUploadFailure(listener, KwaiLogConstant.Error.NOT_INIT.getErrCode(), KwaiLogConstant.Error.NOT_INIT.getErrMsg());
        }
    }

    /**
     * Bound to the main looper, so everything posted here runs on the UI thread. handleMessage
     * treats msg.obj as the listener and arg1 as the error code, and passes an empty message.
     */
    private static Handler mHanlder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FAILURE:
                    KwaiUploadListener listener = (KwaiUploadListener) msg.obj;
                    if (listener != null) {
                        listener.onFailure(msg.arg1, "");
                    }
                    break;
            }
        }
    };

    /**
     * A null listener is ignored. Posting moves the callback off the transfer thread.
     */
    private static void notifyUploadFailure(KwaiUploadListener listener, int errCode, String errMsg) {
        if (listener == null) {
            return;
        }

        mHanlder.post(() -> listener.onFailure(errCode, errMsg));
    }

    private static void notifyUploadSuccess(KwaiUploadListener listener) {
        if (listener == null) {
            return;
        }

        mHanlder.post(listener::onSuccess);
    }


    private static void notifyUploadProcess(KwaiUploadListener listener, long current, long total) {
        if (listener == null) {
            return;
        }

        mHanlder.post(() -> listener.onProgress(current, total));
    }

    /**
     * Returns a LogInfo carrying a business name. Its own d, e, w and i methods then fill in that
     * same object and log it.
     */
    public static LogInfo of(String bizName) {
        return new LogInfo().setBizName(bizName);
    }


    /**
     * Log.VERBOSE is 2, the same level that LogInfo.d sets by hand.
     */
    public static void d(String tag, String msg, Object... params) {
        addLog(Log.VERBOSE, msg, tag, params);
    }

    public static void e(String tag, String msg, Object... params) {
        addLog(16, msg, tag, params);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        addLog(16, msg, tag, throwable);
    }

    public static void w(String tag, String msg, Object... params) {
        addLog(8, msg, tag, params);
    }

    public static void i(String tag, String msg, Object... params) {
        addLog(Log.INFO, msg, tag, params);
    }

    /**
     * The params and Throwable overloads differ only in which field they fill. getArguments
     * prefers the throwable when both are present.
     */
    private static void addLog(int level, String msg, String tag, Object... params) {
        LogInfo logInfo = new LogInfo(level, tag, msg);
        logInfo.mArguments = params;
        LogPoet.addLog(logInfo);
    }

    private static void addLog(int level, String msg, String tag, Throwable throwable) {
        LogInfo logInfo = new LogInfo(level, tag, msg);
        logInfo.mThrowable = throwable;
        LogPoet.addLog(logInfo);
    }


    private static void addLog(LogInfo logInfo) {
        LogPoet.addLog(logInfo);
    }

    /**
     * Reports whether init has stored both the config and the context. upload relies on this to
     * fail with NOT_INIT before init.
     */
    private static boolean checkInited() {
        PreConditions.checkNotNull(sKwaiLogConfig, "please call init()");
        PreConditions.checkNotNull(sContext, "please call init()");
        return sKwaiLogConfig != null && sContext != null;
    }

    @Deprecated
    public static void setForgroundState(boolean isForground) {
    }

    public static void cleanLog() {
        MyLog.cleanAllNonRetentionLogs(new int[]{0});
    }

    /**
     * Carries one log record from the facade to LogPoet.
     */
    public static class LogInfo {
        /**
         * The creation time is fixed when the object is built. A LogInfo obtained from of() and
         * logged several times keeps its first timestamp.
         */
        public final long mCreateTime = System.currentTimeMillis();
        public int mLevel;
        public String mMessage;
        public String mTag;
        public Throwable mThrowable;
        String mBizName;
        private Object[] mArguments;

        LogInfo() {
        }

        /**
         * Null tags and messages become empty strings here only. The instance logging methods
         * below assign them as given.
         */
        public LogInfo(int level, String tag, String msg) {
            this();
            mLevel = level;
            mMessage = TextUtils.emptyIfNull(msg);
            mTag = TextUtils.emptyIfNull(tag);
        }

        LogInfo setBizName(String businessName) {
            this.mBizName = businessName;
            return this;
        }

        /**
         * The tag is stored under the key "LogService", and the formatted arguments are stored as
         * a single string.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("level", mLevel);
            bundle.putString("LogService", mTag);
            bundle.putString("msg", mMessage);
            bundle.putString("log_business_name", mBizName);
            bundle.putString("log_business_arguments", getArguments());
            return bundle;
        }

        /**
         * These setters do not clear mThrowable, so once one is set, getArguments keeps returning
         * its stack trace for later records from the same object.
         */
        public void d(String tag, String msg, Object... params) {
            mLevel = 2;
            mMessage = msg;
            mTag = tag;
            mArguments = params;
            addLog(this);
        }

        public void e(String tag, String msg, Object... params) {
            mLevel = 16;
            mMessage = msg;
            mTag = tag;
            mArguments = params;
            addLog(this);
        }

        public void e(String tag, String msg, Throwable throwable) {
            mLevel = 16;
            mMessage = msg;
            mTag = tag;
            mThrowable = throwable;
            addLog(this);
        }

        public void w(String tag, String msg, Object... params) {
            mLevel = 8;
            mMessage = msg;
            mTag = tag;
            mArguments = params;
            addLog(this);
        }

        public void i(String tag, String msg, Object... params) {
            mLevel = 4;
            mMessage = msg;
            mTag = tag;
            mArguments = params;
            addLog(this);
        }

        /**
         * Returns the throwable's stack trace if there is one; otherwise the arguments are joined
         * by getMessage.
         */
        public String getArguments() {
            if (mThrowable != null) {
                return Log.getStackTraceString(mThrowable);
            }
            return getMessage(mArguments);
        }

        private static String getString(Object args) {
            return args != null ? args.toString() : "null";
        }

        /**
         * A null array gives an empty string. A single element gives its text, or "null" if that
         * element is null. Longer arrays skip null elements and join the rest with commas: ("a",
         * null, 3) becomes "a,3", and an empty array gives the builder's contents.
         */
        private static String getMessage(Object... params) {
            if (params == null) {
                return "";
            }

            if (params.length == 1) {
                return getString(params[0]);
            }

            StringBuilder sb = StringBuilderHolder.getLocal();
            for (Object args : params) {
                if (args == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(getString(args));
            }
            return sb.toString();
        }
    }
}
