/*
 * Implements the manager on top of Azeroth's API requester and shared preferences. Construction
 * starts background tasks that load the stored business-version map and the cached app and package
 * configs. checkAppConfigUpdate posts the local business versions and, for a non-degraded reply,
 * stores and persists the config, applies its feature switches and notifies listeners.
 * checkHybridConfigUpdate posts the local package versions, then removes or downloads each
 * returned package, logging every outcome in HybridRecorder and committing after the batch and
 * after each download callback. mBizVersionMap and the YodaBridge package map are the shared
 * state, both written from background tasks.
 */
package com.kwai.yoda.hybrid;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.async.Async;
import com.kwai.middleware.azeroth.utils.Callback;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.yoda.Yoda;
import com.kwai.yoda.YodaBridge;
import com.kwai.yoda.cache.ResourceCache;
import com.kwai.yoda.logger.HybridLoadParams;
import com.kwai.yoda.logger.ResultType;
import com.kwai.yoda.model.AppConfigParams;
import com.kwai.yoda.model.HybridConfigParams;
import com.kwai.yoda.model.HybridPackageInfo;
import com.kwai.yoda.util.FileUtil;
import com.kwai.yoda.util.GsonUtil;
import com.kwai.yoda.util.StringUtil;
import com.kwai.yoda.util.YodaLogUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

final class HybridManagerImpl extends HybridManager {

    private final String TAG = "HybridManagerImpl";

    /**
     * Relative endpoints posted through the requester built in the two check methods: the first
     * for business config, the second for package versions.
     */
    private static final String BIZ_UPDATE_URL = "/rest/zt/appsupport/hybrid/biz/checkupdate";
    private static final String PKG_UPDATE_URL = "/rest/zt/appsupport/hybrid/pkg/checkupdate";

    /**
     * Form field names; each carries a JSON array of id and version pairs.
     */
    private static final String KEY_PKG_LIST = "packageList";
    private static final String KEY_BIZ_LIST = "bizList";

    /**
     * Shared-preference keys for the cached app config, the package map and the business-version
     * map.
     */
    private static final String KEY_BIZ_CONFIG = "key_biz_config";

    private static final String KEY_HYBRID_CONFIG = "key_hybrid_config";

    private static final String KEY_BIZ_VERSION_MAP = "key_biz_version";

    /**
     * volatile pairs with the double-checked lock in getInstance so another thread never sees a
     * partly built instance.
     */
    private static volatile HybridManagerImpl sInstance;
    /**
     * A HashSet ignores repeat registrations of the same listener; nulls can be added, hence the
     * null checks when notifying.
     */
    private Set<ConfigUpdateListener> mUpdateListenerSet = new HashSet<>();
    private Context mContext;
    /**
     * Null until the background load in initBizVersionMap finishes, then replaced as a whole
     * rather than edited in place.
     */
    private Map<String, Integer> mBizVersionMap;

    /**
     * Both loads run asynchronously, so the constructor returns before cached state is available
     * and an immediate check may report no local versions.
     */
    private HybridManagerImpl() {
        mContext = Azeroth.get().getContext();
        //业务版本号
        initBizVersionMap();
        //本地的缓存配置
        initCacheConfig();
    }

    public static HybridManagerImpl getInstance() {
        if (sInstance == null) {
            synchronized (HybridManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new HybridManagerImpl();
                }
            }
        }
        return sInstance;
    }


    /**
     * Deletes depth first because File.delete fails on a non-empty directory; each deleted path is
     * also printed to standard output.
     */
    private static void deleteFile(File file) {
        if (file.isFile()) {
            System.out.println(file.getAbsoluteFile());
            file.delete();
            return;
        }
        for (String name : file.list()) {
            deleteFile(new File(file.getAbsoluteFile() + "/" + name));
        }
        System.out.println(file.getAbsoluteFile());
        file.delete();

    }

    //也就是sAppConfigParams
    //异步从shared_prefs 中获取缓存内容  赋值给sAppConfigParams
    private void initCacheConfig() {
        Async.submit(new Runnable() {
            @Override
            public void run() {
                AppConfigParams cacheParams =
                        SharedPreferencesUtil.getObject(mContext, KEY_BIZ_CONFIG, AppConfigParams.class);
                // Shares CONFIG_PARAM_LOCK with the success path of checkAppConfigUpdate: the
                // cached config is applied only when none is set or the current one is degraded,
                // so a server reply that arrived first is not overwritten by older cache.
                synchronized (YodaBridge.CONFIG_PARAM_LOCK) {
                    if ((getAppConfigParams() == null || getAppConfigParams().mDegraded) && cacheParams != null) {
                        setAppConfigParams(cacheParams);
                        notifyConfigChanged(cacheParams);
                    }
                }

                Map<String, HybridPackageInfo> cacheMap =
                        SharedPreferencesUtil.getMap(mContext, KEY_HYBRID_CONFIG, String.class, HybridPackageInfo.class);
                // The package map is replaced with the cached map without such a check.
                setHybridConfigParams(cacheMap);

            }
        });
    }

    private void notifyConfigChanged(AppConfigParams config) {
        for (ConfigUpdateListener listener : mUpdateListenerSet) {
            if (listener != null) {
                listener.onAppConfigUpdate(config);
            }
        }
    }

    private void initBizVersionMap() {
        Async.submit(new Runnable() {
            @Override
            public void run() {
                // Copies the stored map into a ConcurrentHashMap before publishing it to the
                // field.
                mBizVersionMap = new ConcurrentHashMap<String, Integer>(
                        SharedPreferencesUtil.getMap(mContext, KEY_BIZ_VERSION_MAP, String.class, Integer.class));
                if (mBizVersionMap == null) {
                    mBizVersionMap = new ConcurrentHashMap<String, Integer>();
                }
            }
        });
    }


    /**
     * Sends an empty list when the version map is not loaded yet and schedules a load for the next
     * call; e.g. a map {a=3} becomes bizList [{"bizId":"a","version":3}] through the
     * SerializedName fields.
     */
    private Map<String, String> buildBizRequestParams() {
        Map<String, String> params = new HashMap<>();
        List<BizRequestBodyParams> paramList = new ArrayList<>();
        if (mBizVersionMap == null) {
            initBizVersionMap();
        } else {
            for (String bizId : mBizVersionMap.keySet()) {
                Integer version = mBizVersionMap.get(bizId);
                if (version != null) {
                    BizRequestBodyParams tmp = new BizRequestBodyParams();
                    tmp.mBizId = TextUtils.emptyIfNull(bizId);
                    tmp.mVersion = version;
                    paramList.add(tmp);
                }
            }
        }
        // 于app config相关的本地业务版本
        params.put(KEY_BIZ_LIST, TextUtils.emptyIfNull(GsonUtil.toJson(paramList)));

        return params;
    }

    /**
     * Each package in the current config is reported with its version, e.g. hyId x at version 5
     * gives packageList [{"hyId":"x","version":5}]; if reading the map throws, whatever was
     * collected so far is still sent.
     */
    private Map<String, String> buildPackageRequestBody() {
        Map<String, String> params = new HashMap<>();
        List<HybridRequestBodyParams> paramList = new ArrayList<>();
        try {
            for (String id : getHybridConfigParams().keySet()) {
                HybridPackageInfo info = getHybridConfigParams().get(id);
                if (info != null) {
                    HybridRequestBodyParams tmp = new HybridRequestBodyParams();
                    tmp.mHyId = TextUtils.emptyIfNull(id);
                    tmp.mVersion = info.mVersion;
                    paramList.add(tmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 与业务无关的(HyId)本地包版本
        params.put(KEY_PKG_LIST, TextUtils.emptyIfNull(GsonUtil.toJson(paramList)));
        return params;
    }

    @Override
    public void registerConfigUpdateListener(ConfigUpdateListener listener) {
        mUpdateListenerSet.add(listener);
    }


    @Override
    public void checkAppConfigUpdate(String subBizId) {
        // HTTPS is used except in debug mode; the field map from buildBizRequestParams travels
        // with an empty form-encoded body.
        Azeroth.get().newApiRequesterBuilder("yoda")
                .setSubBiz(subBizId)
                .setUseHttps(!Azeroth.get().getCommonParams().isDebugMode())
                .build().doPostRequest(BIZ_UPDATE_URL,
                null,
                buildBizRequestParams(),
                RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                        StringUtil.EMPTY_STRING),
                AppConfigParams.class,
                new Callback<AppConfigParams>() {
                    @Override
                    public void onSuccess(AppConfigParams result) {
                        //sAppConfigParams内容更行
                        YodaLogUtil.d(TAG, GsonUtil.toJson(result));
                        // A degraded reply changes nothing: no store, no persistence, no listener
                        // call.
                        if (!result.mDegraded) {
                            synchronized (YodaBridge.CONFIG_PARAM_LOCK) {
                                // The config must be set before asyncUpdateAppConfigParams runs,
                                // since that task reads it back through getAppConfigParams when it
                                // executes.
                                setAppConfigParams(result);
                            }
                            //依据接口返回, 更新shared_prefs中的内容
                            asyncUpdateAppConfigParams();
                            //开关webview提前加载/资源离线化功能
                            if (result.mDomainInfo != null) {
                                // The server's domain info switches offline packages and web view
                                // preloading in the global Yoda config.
                                Yoda.get().getConfig().setOfflinePackageEnable(result.mDomainInfo.enableOfflinePackage);
                                Yoda.get().getConfig().setPreloadWebViewEnable(result.mDomainInfo.enablePreloadWebView);
                            }
                            for (ConfigUpdateListener listener : mUpdateListenerSet) {
                                if (listener != null) {
                                    listener.onAppConfigUpdate(result);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Falls back to an empty message when the throwable or its message is
                        // missing.
                        YodaLogUtil.d(TAG, throwable != null && !TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : StringUtil.EMPTY_STRING);
                    }
                });
    }

    /**
     * Derives the business-version map from the current config, e.g. biz list [{a,3},{b,1}] gives
     * {a=3, b=1}, which the next checkAppConfigUpdate reports. With no config or no list the field
     * is emptied but the stored map is left as it was; the config object itself is always written.
     */
    private void asyncUpdateAppConfigParams() {
        Async.submit(new Runnable() {
            @Override
            public void run() {
                AppConfigParams params = get().getAppConfigParams();
                if (params == null || params.mBizInfoList == null) {
                    mBizVersionMap = new ConcurrentHashMap<>();
                } else {
                    Map<String, Integer> map = new ConcurrentHashMap<>();
                    for (AppConfigParams.BizInfo bizInfo : params.mBizInfoList) {
                        if (bizInfo != null) {
                            map.put(bizInfo.mBizId, bizInfo.mVersion);
                        }
                    }
                    mBizVersionMap = map;
                    SharedPreferencesUtil.putMap(mContext, KEY_BIZ_VERSION_MAP, mBizVersionMap);
                }
                SharedPreferencesUtil.putObject(mContext, KEY_BIZ_CONFIG, params);
            }
        });
    }

    @Override
    public void checkHybridConfigUpdate(String subBizId) {
        // Sizes are measured from disk before the request so HybridRecorder.available compares
        // recorded sizes against the current files.
        HybridRecorder.get().refreshCacheDirSize();
        Azeroth.get().newApiRequesterBuilder("yoda")
                .setSubBiz(subBizId)
                .setUseHttps(!Azeroth.get().getCommonParams().isDebugMode())
                .build()
                .doPostRequest(PKG_UPDATE_URL, null,
                        buildPackageRequestBody(), RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), StringUtil.EMPTY_STRING),
                        HybridConfigParams.class,
                        new Callback<HybridConfigParams>() {
                            @Override
                            public void onSuccess(HybridConfigParams result) {
                                handleHybridPackageResult(result);
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                YodaLogUtil.d(TAG, throwable.getMessage());
                            }
                        });
    }

    //服务器下发了HybridPackageInfo列表
    private void handleHybridPackageResult(HybridConfigParams result) {
        YodaLogUtil.d(TAG, GsonUtil.toJson(result));

        // Only result code 1 with a package list is acted on; anything else is just logged.
        if (result != null && result.mResultCode == 1 && result.mPackageInfoList != null) {
            //服务器给出的包更新列表
            for (HybridPackageInfo info : result.mPackageInfoList) {
                // Null entries and ids that would resolve outside the files directory are skipped
                // before the map or disk is touched.
                if (info == null || !isWithinFilesDir(info.mHyId)) {
                    continue;
                }
                // Entries are stored first; for an empty URL cleanHybrid then removes the same
                // entry again.
                getHybridConfigParams().put(info.mHyId, info);
                if (TextUtils.isEmpty(info.mPackageUrl)) {  //url为空 就清除相关的记录
                    cleanHybrid(info.mHyId); //直接清空记录
                } else {
                    tryDownloadHybrid(info);
                }
            }
            // Reports now only if every touched id already has a record; ids still downloading
            // hold the report until their callback commits. The updated map is then persisted on a
            // background task.
            HybridRecorder.get().tryCommit();
            //存了上次Hybid配置信息
            Async.submit(() -> SharedPreferencesUtil.putMap(mContext, KEY_HYBRID_CONFIG, getHybridConfigParams()));

            for (ConfigUpdateListener listener : mUpdateListenerSet) {
                if (listener != null) {
                    listener.onHybridConfigUpdate(result);
                }
            }
        }
    }

    /**
     * Canonical paths collapse '..' segments and links, and the prefix includes the separator, so
     * a hyId such as "../x" or one resolving to the files directory itself returns false, as does
     * any IOException.
     */
    private static boolean isWithinFilesDir(String hyId) {
        try {
            File base = Azeroth.get().getContext().getFilesDir().getCanonicalFile();
            File target = new File(getUnzipPath(hyId)).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The size is read before deletion so the REMOVE record reports what was dropped; deletion
     * itself runs in the background.
     */
    private void cleanHybrid(String hyId) {
        long realSize = HybridRecorder.get().getSize(hyId);
        clearTargetPath(getUnzipPath(hyId));
        getHybridConfigParams().remove(hyId);

        HybridLoadParams.HybridRecord record = new HybridLoadParams.HybridRecord();
        record.mResultType = ResultType.REMOVE;
        record.mHyId = hyId;
        record.mSize = realSize;
        HybridRecorder.get().updateRecord(record);
    }

    /**
     * Package type 1 wipes the folder and forgets its record so it is fetched again. Any other
     * type skips the download and logs NO_CHANGE when the recorder says the last result was good
     * and the sizes still match. Only load types 1 and 2 download, 2 meaning a zip; other load
     * types get no record at all.
     */
    private void tryDownloadHybrid(HybridPackageInfo info) {
        String unzipPath = getUnzipPath(info.mHyId);
        if (info.mPackageType == 1) {  //1表示全量更新
            clearTargetPath(unzipPath); //直接清空相关文件
            HybridRecorder.get().removeRecord(info.mHyId);
        } else {
            if (HybridRecorder.get().available(info.mHyId)) {
                HybridLoadParams.HybridRecord record = new HybridLoadParams.HybridRecord();
                record.mResultType = ResultType.NO_CHANGE;
                record.mHyId = info.mHyId;
                record.mSize = HybridRecorder.get().getSize(info.mHyId);
                record.mUrl = TextUtils.emptyIfNull(info.mPackageUrl);
                HybridRecorder.get().updateRecord(record);
                return;
            }
        }

        // 增量和全量更新下载逻辑一样
        if (info.mLoadType == 1 || info.mLoadType == 2) {
            // Marks the id as acted on before any result exists, which keeps tryCommit from
            // reporting until this download records its outcome.
            HybridRecorder.get().addPendingRecord(info.mHyId);
            downloadPackage(info.mHyId, info.mPackageUrl,
                    info.mLoadType == 2, //api_load_type = 2 代表是zip包
                    info.mChecksum, unzipPath,
                    new FileDownloadCallback() {
                        @Override
                        public void onFinish(long totalBytes) {
                            super.onFinish(totalBytes);
                            // Committing after each download lets the last one to finish trigger
                            // the batch report.
                            HybridRecorder.get().tryCommit();
                        }

                        @Override
                        public void onFailure(ResultType errorType, String errorMessage) {
                            super.onFailure(errorType, errorMessage);
                            HybridRecorder.get().tryCommit();
                        }
                    });
        }
    }

    @Override
    public void downloadPackage(String hyId, String packageUrl,
                                boolean suffixOfZip, String checkSum, String targetPath,
                                FileDownloadCallback callback) {
        // Wraps the caller's callback so the recorder is updated before it runs; the callback may
        // be null.
        YodaHttpRequest.download(hyId, packageUrl, suffixOfZip, checkSum, new File(targetPath), new FileDownloadCallback() {

            @Override
            public void onFinish(long totalBytes) {
                super.onFinish(totalBytes);
                YodaLogUtil.d(TAG, "onFinish");
                HybridLoadParams.HybridRecord record = new HybridLoadParams.HybridRecord();
                record.mResultType = ResultType.SUCCESS;
                record.mHyId = hyId;
                // The unzipped folder's size, as refreshCacheDirSize measures it, so available()
                // stays true after the next refresh.
                record.mSize = FileUtil.getFileSize(new File(targetPath));
                record.mUrl = TextUtils.emptyIfNull(packageUrl);
                HybridRecorder.get().updateDirSize(record.mHyId, record.mSize);
                HybridRecorder.get().updateRecord(record);
                if (callback != null) {
                    callback.onFinish(totalBytes);
                }
            }

            @Override
            public void onFailure(ResultType errorType, String errorMessage) {
                super.onFailure(errorType, errorMessage);

                YodaLogUtil.d(TAG, "onFailure : " + errorMessage);

                HybridLoadParams.HybridRecord record = new HybridLoadParams.HybridRecord();
                record.mResultType = errorType;
                record.mHyId = hyId;
                record.mUrl = TextUtils.emptyIfNull(packageUrl);
                record.mErrorMessage = TextUtils.emptyIfNull(errorMessage);
                // A failure record carries the downloader's error type and message but no size.
                HybridRecorder.get().updateRecord(record);

                if (callback != null) {
                    callback.onFailure(errorType, errorMessage);
                }
            }
        });
    }

    /**
     * Clears the in-memory map, the resource cache and the stored map, then deletes every
     * files-directory subfolder that holds a _manifest_.json; other files are left alone.
     */
    @Override
    public void clearCache() {
        Async.submit(new Runnable() {
            @Override
            public void run() {
                getHybridConfigParams().clear();
                ResourceCache.clear();
                SharedPreferencesUtil.putMap(mContext, KEY_HYBRID_CONFIG, getHybridConfigParams());

                File fileDir = Azeroth.get().getContext().getFilesDir();
                if (!fileDir.exists()) return;
                for (String name : fileDir.list()) {
                    File manifest = new File(fileDir + File.separator + name + File.separator + "_manifest_.json");
                    if (manifest.exists()) {
                        deleteFile(new File(fileDir, name));
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, using the same manifest test as
     * HybridRecorder.refreshCacheDirSize.
     */
    @Override
    @Deprecated
    public Map<String, Long> getCacheDirSizeMap() {
        File fileDir = Azeroth.get().getContext().getFilesDir();
        Map<String, Long> cacheDirSizeMap = new HashMap<>();
        if (fileDir.exists()) {
            File[] hyFileArray = fileDir.listFiles();
            for (File file : hyFileArray) {
                if (file.isDirectory() && new File(file, "_manifest_.json").exists()) {
                    cacheDirSizeMap.put(file.getName(), FileUtil.getFileSize(file));
                }
            }
        }
        return cacheDirSizeMap;
    }

    /**
     * Deletion is queued, so callers continue before the folder is gone.
     */
    private void clearTargetPath(final String targetPath) {
        Async.submit(new Runnable() {
            @Override
            public void run() {
                File pathFile = new File(targetPath);
                if (pathFile.exists()) {
                    deleteFile(pathFile);
                }
            }
        });
    }

    /**
     * Serialized by Gson under the names hyId and version for the packageList field.
     */
    class HybridRequestBodyParams implements Serializable {
        private static final long serialVersionUID = 8456175766202882744L;
        @SerializedName("hyId")
        String mHyId = StringUtil.EMPTY_STRING;
        @SerializedName("version")
        int mVersion;
    }

    /**
     * Same form for the bizList field, keyed by bizId.
     */
    class BizRequestBodyParams implements Serializable {
        private static final long serialVersionUID = 8456175766202882744L;
        @SerializedName("bizId")
        String mBizId = StringUtil.EMPTY_STRING;
        @SerializedName("version")
        int mVersion;
    }
}
