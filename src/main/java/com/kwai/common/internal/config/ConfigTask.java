/*
 * Syncs the common config at app start: asks the SDK server for this app's config on a worker,
 * keeps it in CommonConfigManager and, back on the main thread, tells the registered tasks
 * (onConfigSync). Without an answer the SDK config's values stand. The getters read the result.
 */
package com.kwai.common.internal.config;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ConfigTask {

    private static final String TAG = "ConfigTask";
    public static final String PATH = "/rest/allin/sdk/config";

    public static void start() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", DataUtil.getAppId());
                params.put("sdk_version", DataUtil.getSDKVersion());
                String body = OkHttpManager.HttpProxyImpl.get(CommonConfigManager.getApiHost() + PATH, null, params);
                try {
                    if (body != null) {
                        JSONObject json = new JSONObject(body);
                        if (json.optInt("result") == 1) {
                            CommonConfigManager.setConfig(json.optJSONObject("data"));
                        }
                    }
                } catch (Exception e) {
                    Flog.e(TAG, "config sync failed " + e.getMessage());
                }
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        TaskDespatchManager.dispatchConfigSync();
                    }
                });
            }
        });
    }

    private static boolean flag(String serverKey, String sdkConfigKey, boolean defaultValue) {
        JSONObject config = CommonConfigManager.getConfig();
        if (config.has(serverKey)) {
            return config.optBoolean(serverKey, defaultValue);
        }
        return Boolean.valueOf(DataUtil.getSDKConfig(sdkConfigKey, String.valueOf(defaultValue)));
    }

    /** Whether the SDK asks the user's privacy consent itself (on unless switched off). */
    public static boolean isShowPrivacyDialog() {
        return flag("showPrivacyDialog", "kwai_show_privacy_dialog", true);
    }

    public static boolean isCertActivityEnable() {
        return flag("certActivityEnable", "kwai_cert_activity_enable", false);
    }

    /** Live capture: 0 screen recording, 1 foreground capture (GameLiveConfig.TYPE_*). */
    public static int getLiveMode() {
        JSONObject config = CommonConfigManager.getConfig();
        if (config.has("liveMode")) {
            return config.optInt("liveMode");
        }
        try {
            return Integer.parseInt(DataUtil.getSDKConfig("kwai_live_mode", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
