/*
 * Reports of the web container: each bridge call (cost, result code), page load problems and the
 * offline package updates, written as one JSON line each to the Yoda log.
 */
package com.kwai.yoda.logger;

import android.os.SystemClock;

import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.util.GsonUtil;
import com.kwai.yoda.util.YodaLogUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class YodaLogger {

    private static final String TAG = "YodaLogger";

    private YodaLogger() {
    }

    /**
     * invokeTimestamp must come from SystemClock.elapsedRealtime, since cost is that clock's
     * current value minus it; e.g. a call started at 1000 and logged at 1250 reports a cost of
     * 250.
     */
    public static void reportBridgeInvokeEvent(YodaBaseWebView webView, long invokeTimestamp,
            String nameSpace, String command, String params, int resultCode, String message) {
        // A LinkedHashMap keeps insertion order, so the JSON line lists url, namespace, command,
        // params, result, message and cost in that fixed order.
        Map<String, Object> event = new LinkedHashMap<>();
        // A null web view still produces an event, with the url entry set to null.
        event.put("url", webView == null ? null : webView.getLoadUrl());
        event.put("namespace", nameSpace);
        event.put("command", command);
        event.put("params", params);
        event.put("result", resultCode);
        event.put("message", message);
        event.put("cost", SystemClock.elapsedRealtime() - invokeTimestamp);
        YodaLogUtil.d(TAG, "bridge_invoke " + GsonUtil.toJson(event));
    }

    public static void reportWebViewLoadEvent(YodaBaseWebView webView, ResultType resultType,
            int code, String message) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("url", webView == null ? null : webView.getLoadUrl());
        event.put("result_type", resultType);
        event.put("code", code);
        event.put("message", message);
        YodaLogUtil.d(TAG, "webview_load " + GsonUtil.toJson(event));
    }

    /**
     * The whole list goes into one line as a JSON array, one object per record under the field
     * names HybridRecord declares.
     */
    public static void reportHybridLoadEvent(List<HybridLoadParams.HybridRecord> records) {
        YodaLogUtil.d(TAG, "hybrid_load " + GsonUtil.toJson(records));
    }
}
