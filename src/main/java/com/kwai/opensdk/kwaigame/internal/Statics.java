/*
 * Statistics of the game-account screens (login popups, payment), sent through the SDK's report
 * channel tagged with their business.
 */
package com.kwai.opensdk.kwaigame.internal;

import com.kwai.common.internal.report.SDKReport;

import java.util.HashMap;
import java.util.Map;

public class Statics {

    public static void logAllinLoginShowOrClickEvent(String eventName, Map<String, String> params) {
        com.kwai.common.internal.report.Statics.logLoginShowOrClick(eventName, params);
    }

    public static void logAllinPayEvent(String eventName, Map<String, String> params) {
        Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        map.put("biz", "pay");
        SDKReport.report(eventName, map);
    }
}
