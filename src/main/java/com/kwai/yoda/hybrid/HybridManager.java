/*
 * Public entry point for app-config and hybrid-package management, backed by the single
 * HybridManagerImpl that get() returns. The concrete accessors keep no state of their own: the app
 * config lives in a static field of YodaBridge and the package map in YodaBridge, so the
 * implementation and other callers share one copy through them.
 */
package com.kwai.yoda.hybrid;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.yoda.YodaBridge;
import com.kwai.yoda.model.AppConfigParams;
import com.kwai.yoda.model.HybridPackageInfo;

import java.io.File;
import java.util.Map;

public abstract class HybridManager {

    public static HybridManager get() {
        return HybridManagerImpl.getInstance();
    }

    // app config module
    public abstract void registerConfigUpdateListener(ConfigUpdateListener listener);

    public abstract void checkAppConfigUpdate(String subBizId);

    public void setAppConfigParams(AppConfigParams appConfigParams) {
        YodaBridge.sAppConfigParams = appConfigParams;
    }

    public void setHybridConfigParams(Map<String, HybridPackageInfo> hybridConfigParams) {
        YodaBridge.get().setHybridConfigMap(hybridConfigParams);
    }

    public AppConfigParams getAppConfigParams() {
        return YodaBridge.sAppConfigParams;
    }

    public Map<String, HybridPackageInfo> getHybridConfigParams() {
        return YodaBridge.get().getHybridConfigMap();
    }

    /**
     * Each package unpacks into a folder named by its hyId directly under the app files directory,
     * e.g. hyId "abc" maps to <filesDir>/abc.
     */
    public static String getUnzipPath(String hyId) {
        return Azeroth.get().getContext().getFilesDir().getAbsolutePath() + File.separator + hyId;
    }

    // hybird module
    public abstract void checkHybridConfigUpdate(String subBizId);

    /**
     * suffixOfZip marks a zip package; the implementation accepts a null callback.
     */
    public abstract void downloadPackage(String hyId,
                                         String packageUrl,
                                         boolean suffixOfZip,
                                         String checkSum,
                                         String targetPath,
                                         FileDownloadCallback callback);

    @Deprecated
    public abstract Map<String, Long> getCacheDirSizeMap();

    public abstract void clearCache();

}
