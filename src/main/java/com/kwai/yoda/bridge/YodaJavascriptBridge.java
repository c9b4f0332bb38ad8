/*
 * Routes calls from page JavaScript to native handlers that are registered by namespace and
 * command, and sends each outcome back to the page as a callback script. invoke runs a security
 * check on the loaded URL and the function, then looks the handler up in the system map before the
 * custom map. Each failure becomes an object with a numeric result code, which goes to the page
 * and is reported through YodaLogger. The web view is held weakly, so each path reads it again and
 * skips the page callback once it is gone. registerFunction refuses a namespace/cmd pair that a
 * system function already holds.
 */
package com.kwai.yoda.bridge;

import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.yoda.function.IFunction;
import com.kwai.yoda.logger.YodaLogger;
import com.kwai.yoda.util.DebugUtil;
import com.kwai.yoda.util.StringUtil;
import com.kwai.yoda.util.YodaLogUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YodaJavascriptBridge {
    private static final String TAG = "YodaJavascriptBridge";

    /**
     * system function map
     */
    private final Map<String, Map<String, IFunction>> mSystemFunctionMap = new ConcurrentHashMap<>();

    /**
     * custom function map
     */
    private final Map<String, Map<String, IFunction>> mCustomFunctionMap = new ConcurrentHashMap<>();

    /**
     * Weak so the bridge does not keep the web view alive; get() returns null once the view has
     * been collected.
     */
    private WeakReference<YodaBaseWebView> mBaseWebViewWeakReference;

    public YodaJavascriptBridge(YodaBaseWebView baseWebView) {
        this.mBaseWebViewWeakReference = new WeakReference<>(baseWebView);
    }

    /**
     * Exposed to page JavaScript; Android runs such methods on a background thread, which is why
     * callbacks to the page are posted to the UI thread.
     */
    @JavascriptInterface
    public void invoke(String nameSpace, String cmd, String params, String callBackId) {
        YodaLogUtil.v(TAG, StringUtil.format(
                Const.INVOKE_CALLED_STRING_FORMAT, nameSpace, cmd, params, callBackId));

        // Monotonic clock, so wall-clock changes do not skew it; this one value is handed to the
        // handler and to every report for this call.
        long invokeTimestamp = SystemClock.elapsedRealtime();
        YodaBaseWebView baseWebView = mBaseWebViewWeakReference.get();
        // With the view gone, callBackFunction also finds null and returns, so only the 125002
        // report is sent, with a null view.
        if (baseWebView == null) {
            callBackFunction(callBackId, StringUtil.format(
                    "{'result':%d,'message':'%s'}",
                    125002,
                    "web view is empty"));
            YodaLogger.reportBridgeInvokeEvent(
                    null, invokeTimestamp, nameSpace, cmd, params, 125002, "web view is empty");
            return;
        }

        //the page reports that the bridge script has been injected
        if (Const.BRIDGE_JAVA_SCRIPT_INJECTED.equalsIgnoreCase(cmd)) {
            baseWebView.setInjected(true);
            baseWebView.logTimeDataTypeEvent("bridge_ready");
        } else {
            //check url whether hit policy or not
            if (bridgeCheckRequired(nameSpace, cmd) && secured(baseWebView, nameSpace, cmd)) {
                callBackFunction(callBackId, StringUtil.format(
                        "{'result':%d,'message':'%s'}",
                        125013,
                        "SecurityPolicyChecker return false"));
                YodaLogger.reportBridgeInvokeEvent(baseWebView, invokeTimestamp,
                        nameSpace, cmd, params, 125013, "SecurityPolicyChecker return false");
            } else {
                IFunction systemFunction = null;
                Map<String, IFunction> systemFunctionMap = mSystemFunctionMap.get(nameSpace);
                if (null != systemFunctionMap) {
                    systemFunction = systemFunctionMap.get(cmd);
                }
                IFunction customFunction = null;
                Map<String, IFunction> customFunctionMap = mCustomFunctionMap.get(nameSpace);
                if (null != customFunctionMap) {
                    customFunction = customFunctionMap.get(cmd);
                }
                // System handlers win when both maps hold the pair; when neither does, the null
                // function produces the 125004 "not found" reply.
                if (systemFunction == null && customFunction == null) {
                    functionExecute(baseWebView, null, invokeTimestamp, nameSpace, cmd, params, callBackId);
                } else if (systemFunction != null) {
                    functionExecute(baseWebView, systemFunction, invokeTimestamp, nameSpace, cmd, params, callBackId);
                } else {
                    functionExecute(baseWebView, customFunction, invokeTimestamp, nameSpace, cmd, params, callBackId);
                }
            }
        }
    }

    /**
     * check bridge
     *
     * @param nameSpace    nameSpace
     * @param cmd          cmd
     * @return boolean
     */
    private boolean bridgeCheckRequired(String nameSpace, String cmd) {
        // True unless both hold: namespace "tool" and cmd equal to the API-list command, each
        // compared case-insensitively. For example, "tool" with any other cmd is still checked.
        return !"tool".equalsIgnoreCase(nameSpace) || //tool 的 api 列表查询不做安全检查
                !Const.BRIDGE_JAVA_SCRIPT_API_LIST.equalsIgnoreCase(cmd);
    }

    /**
     * check security
     *
     * @param baseWebView  baseWebView
     * @param nameSpace    nameSpace
     * @param cmd          cmd
     * @return boolean
     */
    public boolean secured(YodaBaseWebView baseWebView, String nameSpace, String cmd) {
        // True means rejected. If the URL fails, the function check is skipped by short-circuit
        // evaluation.
        String url = baseWebView.getLoadUrl();
        return !baseWebView.mSecurityPolicyChecker.checkUrl(url) || //判断host 在权限内。
                !baseWebView.mSecurityPolicyChecker.checkFunction(nameSpace, cmd);
    }

    /**
     * 1、执行该函数
     * 2、捕获异常，获取该异常的result,message
     * 3、回调并上报异常或函数不存在的结果。
     *
     * @param webView          webView
     * @param function         function
     * @param invokeTimestamp  invokeTimestamp
     * @param nameSpace        nameSpace
     * @param cmd              cmd
     * @param params           params
     * @param callBackId       callBackId
     */
    private void functionExecute(YodaBaseWebView webView, IFunction function, long invokeTimestamp,
                                    String nameSpace, String cmd, String params, String callBackId) {
        // A null function means no handler was found: the page gets 125004 with an empty message,
        // while the report says "function no exist".
        if (function != null) {
            try {
                // Set before handler runs so the handler can measure its work from the moment
                // invoke was entered.
                function.setInvokeStartTimestamp(invokeTimestamp);
                function.handler(nameSpace, cmd, params, callBackId);
            } catch (Exception e) {
                // A YodaException carries its own result code; any other exception is mapped to
                // 125002 with its message.
                if (e instanceof YodaException) {
                    callBackFunction(callBackId, StringUtil.format(
                            "{'result':%d,'message':'%s'}",
                            ((YodaException) e).getResult(),
                            e.getMessage()));
                    YodaLogger.reportBridgeInvokeEvent(
                            webView, invokeTimestamp, nameSpace, cmd, params,
                            ((YodaException) e).getResult(),
                            e.getMessage());
                } else {
                    callBackFunction(callBackId, StringUtil.format(
                            "{'result':%d,'message':'%s'}",
                            125002,
                            e.getMessage()));
                    YodaLogger.reportBridgeInvokeEvent(
                            webView, invokeTimestamp, nameSpace, cmd, params,
                            125002,
                            e.getMessage());
                }
            }
        } else {
            callBackFunction(callBackId, StringUtil.format(
                    "{'result':%d,'message':'%s'}",
                    125004,
                    StringUtil.EMPTY_STRING));
            YodaLogger.reportBridgeInvokeEvent(
                    webView, invokeTimestamp, nameSpace, cmd, params, 125004, "function no exist");
        }
    }

    /**
     * The view is read inside the posted task, so it reflects the view at run time. A null
     * jsonValue drops the callback. jsonValue is inserted as a raw script expression, while
     * callbackId is quoted. The typeof guard turns the call into a no-op when the page has not
     * defined __yodaBridgeCallback__.
     */
    public void evaluateJavascript(String callbackId, String jsonValue) {
        Utils.runOnUiThread(() -> {
            YodaBaseWebView webView = mBaseWebViewWeakReference.get();
            if (webView == null) {
                return;
            }
            if (jsonValue != null) {
                webView.evaluateJavascript(StringUtil.format(
                        "typeof __yodaBridgeCallback__ === 'function' && __yodaBridgeCallback__('%s', %s)",
                        callbackId, jsonValue));
            }
        });
    }

    /**
     * Unlike evaluateJavascript, the view is read before posting, and the lambda holds it strongly
     * until the task runs. message is inserted as a script expression.
     */
    private void callBackFunction(String callBackId, String message) {
        YodaBaseWebView webView = mBaseWebViewWeakReference.get();
        if (webView == null) {
            return;
        }

        Utils.runOnUiThread(() -> {
            webView.evaluateJavascript(StringUtil.format(
                    "typeof __yodaBridgeCallback__ === 'function' && __yodaBridgeCallback__('%s', %s)",
                    callBackId, message));
        });
    }

    /**
     * Creates the namespace's inner map when it is missing, and puts it back into the outer map. A
     * later registration for the same pair replaces the earlier one.
     */
    void registerSystemFunction(String nameSpace, String cmd, IFunction function) {
        if (null != mSystemFunctionMap) {
            Map<String, IFunction> functionMap = mSystemFunctionMap.get(nameSpace);
            if (functionMap == null) {
                functionMap = new ConcurrentHashMap<>();
            }
            functionMap.put(cmd, function);
            mSystemFunctionMap.put(nameSpace, functionMap);
        }
    }

    /**
     * After clearing, every invoke other than the ready signal finds no handler and gets 125004.
     */
    void deleteBridge() {
        mCustomFunctionMap.clear();
        mSystemFunctionMap.clear();
    }

    /**
     * Returns the live map, not a copy, so a caller's changes affect lookups in invoke.
     */
    public Map<String, Map<String, IFunction>> getSystemFunctionMap() {
        return mSystemFunctionMap;
    }

    public Map<String, Map<String, IFunction>> getCustomFunctionMap() {
        return mCustomFunctionMap;
    }

    /**
     * Uses the product name from Azeroth's common params as the namespace.
     */
    @Deprecated
    public void registerFunction(String cmd, IFunction function) {
        registerFunction(Azeroth.get().getCommonParams().getProductName(), cmd, function);
    }

    /**
     * A pair already defined by the system is ignored, not overwritten. A repeated custom
     * registration replaces the earlier handler.
     */
    public void registerFunction(String nameSpace, String cmd, IFunction function) {
        if (isSystemDefined(nameSpace, cmd)) {
            return;
        }

        if (mCustomFunctionMap != null) {
            Map<String, IFunction> functionMap = mCustomFunctionMap.get(nameSpace);
            if (functionMap == null) {
                functionMap = new ConcurrentHashMap<>();
            }
            functionMap.put(cmd, function);
            mCustomFunctionMap.put(nameSpace, functionMap);
        }
    }

    private boolean isSystemDefined(String nameSpace, String cmd) {
        Map<String, IFunction> systemMap = mSystemFunctionMap.get(nameSpace);
        if (systemMap != null && systemMap.get(cmd) != null) {
            // The clash is passed to DebugUtil.fail; the caller still gets true, and registration
            // is skipped.
            DebugUtil.fail(new IllegalArgumentException("nameSpace and cmd is already difined by system."));
            return true;
        }
        return false;
    }
}
