/*
 * Starts the Azeroth middleware for the app (the web container and face verification use it):
 * its common parameters read the account set here, which face verification sets for the time of
 * a verification and clears afterwards.
 */
package com.kwai.opensdk.allin.internal.task;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCommonParams;

public class AzerothInit {
    private static volatile LiveInfo sAccount;
    private static boolean sInit;

    /** The app, with Azeroth started on it; null before the app is created. */
    public static synchronized Application getApplication() {
        Application application = (Application) GlobalData.getContext();
        if (application != null && !sInit) {
            Azeroth.get().init(application, new InitCommonParams() {
                @Override
                public boolean isDebugMode() {
                    return KwaiGameConstant.isUserTest;
                }

                @Override
                public String getProductName() {
                    return DataUtil.getAppId();
                }

                @Override
                public double getLongitude() {
                    return 0;
                }

                @Override
                public double getLatitude() {
                    return 0;
                }

                @Override
                public String getApiHost() {
                    return CommonConfigManager.getApiHost().replaceFirst("^https?://", "");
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
            });
            sInit = true;
        }
        return application;
    }

    public static void setAccountInfo(LiveInfo account) {
        sAccount = account;
    }
}
