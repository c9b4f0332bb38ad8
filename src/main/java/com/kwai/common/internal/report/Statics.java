/*
 * Named statistics events of the SDK's own screens (login popup, live), tagged with their business
 * and sent through SDKReport.
 */
package com.kwai.common.internal.report;

import java.util.HashMap;
import java.util.Map;

public class Statics {

    public static void logLoginShowOrClick(String eventName, Map<String, String> params) {
        Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        map.put("biz", "login");
        SDKReport.report(eventName, map);
    }

    public static void logAllinLiveEvent(String eventName) {
        logAllinLiveEvent(eventName, null);
    }

    public static void logAllinLiveEvent(String eventName, Map<String, String> params) {
        Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        map.put("biz", "live");
        SDKReport.report(eventName, map);
    }
}
