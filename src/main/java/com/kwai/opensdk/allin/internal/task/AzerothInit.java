/*
 * Sets up the middleware base (Azeroth) for the SDK's web and log modules once the app runs in its
 * main process and the user has agreed to the privacy terms: the SDK's debug / test-environment
 * switch, the live app name as product, the device's last known location, the middleware host,
 * and the live account the face-verification pages act for (setAccountInfo, null for none).
 */
package com.kwai.opensdk.allin.internal.task;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCommonParams;

public class AzerothInit extends TaskDespatchManager.Task {

    private static final String API_HOST_ONLINE = "azeroth-api.example";
    private static final String API_HOST_TEST = "azeroth-api-test.example";

    private static Application sApplication;
    private static volatile LiveInfo sAccount;
    private static boolean sInit;

    /** Registers the set-up with the start-up tasks (AllInApplication.onCreate). */
    public static void register(Application application) {
        sApplication = application;
        TaskDespatchManager.registerTask(new AzerothInit());
    }

    /** The application once the middleware is set up, null before. */
    public static synchronized Application getApplication() {
        return sInit ? sApplication : null;
    }

    public static void setAccountInfo(LiveInfo info) {
        sAccount = info;
    }

    @Override
    public void onAppStartMainProcess() {
        if (PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            init();
        }
    }

    @Override
    public void onPrivacyAgree() {
        init();
    }

    private static synchronized void init() {
        if (sInit || sApplication == null) {
            return;
        }
        sInit = true;
        Azeroth.get().init(sApplication, PARAMS);
    }

    private static final InitCommonParams PARAMS = new InitCommonParams() {
        @Override
        public boolean isDebugMode() {
            return KwaiGameConstant.DEBUG || CommonConfigManager.isTestEnv();
        }

        @Override
        public String getProductName() {
            return CommonConfig.getInstance().getLiveAppName();
        }

        private Location lastLocation() {
            Context context = sApplication;
            if (context == null || !PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return null;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                return lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                return null;
            }
        }

        @Override
        public double getLongitude() {
            Location location = lastLocation();
            return location == null ? 0 : location.getLongitude();
        }

        @Override
        public double getLatitude() {
            Location location = lastLocation();
            return location == null ? 0 : location.getLatitude();
        }

        @Override
        public String getApiHost() {
            return CommonConfigManager.isTestEnv() ? API_HOST_TEST : API_HOST_ONLINE;
        }

        @Override
        public String getUserId() {
            LiveInfo account = sAccount;
            return account == null ? null : account.getUserId();
        }

        @Override
        public String getToken() {
            LiveInfo account = sAccount;
            return account == null ? null : account.getServiceToken();
        }
    };
}
