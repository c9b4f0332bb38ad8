/*
 * The bridge functions every Yoda web view offers the page:
 *   tool.getApiList                 -> {result:1, apiList:["ns.cmd", ...]}
 *   webview.close                   closes the page
 *   webview.exitWebViewWithData     leaves its params for the page below (page data "resume")
 *                                   and closes the page
 *   webview.setPhysicalBackButton   {behavior}: what the back key does ("none", "back", "close",
 *                                   "backOrClose")
 *   ui.setTitle                     {title, textColor}
 * Each answers {result:1} through the page's callback and is reported to the Yoda log; bad
 * params give 125007.
 */
package com.kwai.yoda.bridge;

import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.yoda.PageActionCallerKt;
import com.kwai.yoda.TitleBarCallerKt;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.kwai.yoda.function.IFunction;
import com.kwai.yoda.logger.YodaLogger;
import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.util.GsonUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered system functions each hold only a WeakReference to the web view, so the bridge's
 * function maps do not keep a view alive; once the view is collected a call returns without
 * answering the page.
 */
final class SystemFunctions {

    static final int RESULT_OK = 1;
    static final int RESULT_PARAMS_ERROR = 125007;

    private SystemFunctions() {
    }

    static void register(YodaBaseWebView webView, final YodaJavascriptBridge bridge) {
        final WeakReference<YodaBaseWebView> ref = new WeakReference<>(webView);
        bridge.registerSystemFunction("tool", Const.BRIDGE_JAVA_SCRIPT_API_LIST, new Function(bridge) {
            @Override
            void run(YodaBaseWebView view, JSONObject params, JSONObject answer) throws JSONException {
                JSONArray list = new JSONArray();
                // System names come before custom names, each as "namespace.command"; for example
                // the close function below is listed as "webview.close". A name present in both
                // maps appears twice.
                addNames(list, bridge.getSystemFunctionMap());
                addNames(list, bridge.getCustomFunctionMap());
                answer.put("apiList", list);
            }
        }.on(ref));
        bridge.registerSystemFunction("webview", "close", new Function(bridge) {
            @Override
            void run(YodaBaseWebView view, JSONObject params, JSONObject answer) {
                Utils.runOnUiThread(() -> PageActionCallerKt.closePage(view, "close"));
            }
        }.on(ref));
        bridge.registerSystemFunction("webview", "exitWebViewWithData", new Function(bridge) {
            @Override
            void run(YodaBaseWebView view, JSONObject params, JSONObject answer) {
                // The params are stored as page data under "resume" before the close is posted, so
                // they are already in place when the page below comes back.
                WebViewEventCommunication.getInstance().putPageData("resume", params);
                Utils.runOnUiThread(() -> PageActionCallerKt.closePage(view, "close"));
            }
        }.on(ref));
        bridge.registerSystemFunction("webview", "setPhysicalBackButton", new Function(bridge) {
            @Override
            void run(YodaBaseWebView view, JSONObject params, JSONObject answer) throws JSONException, YodaException {
                // optString yields "" for a missing key, so both a missing and an empty behavior
                // fail with 125007; any other non-empty string is stored as given.
                String behavior = params.optString("behavior");
                if (behavior.isEmpty()) {
                    throw new YodaException(RESULT_PARAMS_ERROR, "behavior is empty");
                }
                view.getRunTimeState().setPhysicalBackBehavior(behavior);
            }
        }.on(ref));
        bridge.registerSystemFunction("ui", "setTitle", new Function(bridge) {
            @Override
            void run(YodaBaseWebView view, JSONObject params, JSONObject answer) {
                // Gson maps the params object straight onto ButtonParams, so the page's JSON keys
                // must match that model's field names; only the title-bar update is posted to the
                // UI thread.
                ButtonParams title = GsonUtil.fromJson(params.toString(), ButtonParams.class);
                Utils.runOnUiThread(() -> TitleBarCallerKt.setTitle(view, title));
            }
        }.on(ref));
    }

    private static void addNames(JSONArray list, Map<String, Map<String, IFunction>> functions) {
        for (Map.Entry<String, Map<String, IFunction>> ns : functions.entrySet()) {
            for (String cmd : ns.getValue().keySet()) {
                list.put(ns.getKey() + "." + cmd);
            }
        }
    }

    /** Parses params as a JSON object, runs, and answers {result:1, ...}. */
    private abstract static class Function implements IFunction {
        /**
         * Common wrapper: it fills the answer with result 1 before run, so run only adds its own
         * keys or throws to stop the call.
         */
        private final YodaJavascriptBridge mBridge;
        private WeakReference<YodaBaseWebView> mWebView;
        /**
         * Set by setInvokeStartTimestamp and passed to the invoke report; it keeps whatever value
         * was last set.
         */
        private long mInvokeStart;

        Function(YodaJavascriptBridge bridge) {
            mBridge = bridge;
        }

        /**
         * Returns this so the weak view reference can be attached in the same expression that
         * registers the function.
         */
        Function on(WeakReference<YodaBaseWebView> webView) {
            mWebView = webView;
            return this;
        }

        abstract void run(YodaBaseWebView view, JSONObject params, JSONObject answer)
                throws JSONException, YodaException;

        @Override
        public void handler(String nameSpace, String command, String params, String callbackId)
                throws YodaException, JSONException {
            // No answer is sent when the view is gone.
            YodaBaseWebView view = mWebView.get();
            if (view == null) {
                return;
            }
            JSONObject input;
            try {
                // Null or empty params become an empty object, so functions that read nothing
                // accept a call without params; any text that is not a JSON object fails with
                // 125007.
                input = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
            } catch (JSONException e) {
                throw new YodaException(RESULT_PARAMS_ERROR, "params is not a JSON object");
            }
            JSONObject answer = new JSONObject();
            answer.put("result", RESULT_OK);
            // If run throws, the exception leaves this method before the callback and the report,
            // so neither happens here.
            run(view, input, answer);
            // The callback receives the whole answer, e.g. {"result":1,"apiList":[...]} for
            // getApiList.
            mBridge.evaluateJavascript(callbackId, answer.toString());
            YodaLogger.reportBridgeInvokeEvent(view, mInvokeStart, nameSpace, command, params,
                    RESULT_OK, null);
        }

        @Override
        public void setInvokeStartTimestamp(long timestamp) {
            mInvokeStart = timestamp;
        }
    }
}
