/*
 * The SDK's environment and the server-side common config. isTestEnv is the test-environment
 * switch: off unless the SDK config sets kwai_test_env=true or the host calls setTestEnv(true);
 * it selects the plain-http test hosts and the test flags of KwaiGameConstant. The common config
 * (pay-bug OS versions, phone-operator login params) comes from ConfigTask's sync.
 */
package com.kwai.common.internal.config;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.utils.DataUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommonConfigManager {

    private static final String API_HOST_ONLINE = "https://allin-api.example";
    private static final String API_HOST_TEST = "http://allin-api-test.example";
    private static final String KEY_TEST_ENV = "kwai_test_env";

    private static Boolean sTestEnv;
    private static volatile JSONObject sConfig = new JSONObject();

    public static boolean isTestEnv() {
        if (sTestEnv == null) {
            if (GlobalData.getContext() == null) {
                return false;
            }
            setTestEnv(Boolean.valueOf(DataUtil.getSDKConfig(KEY_TEST_ENV, "false")));
        }
        return sTestEnv;
    }

    public static void setTestEnv(boolean testEnv) {
        sTestEnv = testEnv;
        KwaiGameConstant.isUserTest = testEnv;
        KwaiGameConstant.isLiveTest = testEnv;
    }

    /** Host of the SDK's own server (sign-in, live token, config, reports). */
    public static String getApiHost() {
        return isTestEnv() ? API_HOST_TEST : API_HOST_ONLINE;
    }

    static void setConfig(JSONObject config) {
        sConfig = config == null ? new JSONObject() : config;
    }

    static JSONObject getConfig() {
        return sConfig;
    }

    public static Collection<String> getWechatPayBugOsVersion() {
        List<String> versions = new ArrayList<>();
        JSONArray array = sConfig.optJSONArray("wechatPayBugOsVersion");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                versions.add(array.optString(i));
            }
        }
        return versions;
    }

    /** Phone-operator login params keyed by operator value ("1" CMCC, "2" CUCC, "3" CTCC), or null. */
    public static JSONObject getCommunicationOperator() {
        return sConfig.optJSONObject("communicationOperator");
    }
}
