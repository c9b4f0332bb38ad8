/*
 * Sends log elements to the SDK's report channel (SDKReport), with the detail as its one value.
 */
package com.kwai.common.internal.report.model;

import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.SDKReport;

import java.util.HashMap;
import java.util.Map;

public class Report {

    public static void report(LogData data) {
        if (data == null || data.getAction() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (data.getDetail() != null) {
            params.put("detail", data.getDetail());
        }
        params.put("client_time", String.valueOf(data.getTime()));
        SDKReport.report(data.getAction(), params);
    }
}
