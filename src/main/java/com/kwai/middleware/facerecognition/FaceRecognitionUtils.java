/*
 * Calls the page's __yodaBridgeCallback__ JavaScript function with a method name and a JSON copy
 * of the given object.
 */
package com.kwai.middleware.facerecognition;

import android.os.Build;
import android.webkit.WebView;

import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.yoda.util.GsonUtil;
import com.kwai.yoda.util.StringUtil;

import org.json.JSONObject;

public class FaceRecognitionUtils {
    static String JAVA_SCRIPT_PROTOCOL = "javascript:%s";

    /**
     * 使用WebView调用JS
     *
     * @param webView webView
     * @param method  方法
     * @param jsonObj json
     */
    public static void callJS(WebView webView, String method, Object jsonObj) {
        // The object is turned into JSON and then quoted as a JS string literal. The typeof guard
        // makes the script do nothing when the page has not defined the callback.
        String js = StringUtil
                .format("typeof __yodaBridgeCallback__ === 'function' && __yodaBridgeCallback__('%s', %s)", method,
                        JSONObject.quote(GsonUtil.toJson(jsonObj)));
        // From KitKat on, evaluateJavascript is posted to the UI thread. Older versions load a
        // "javascript:" URL instead, on the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (webView != null) {
                Utils.runOnUiThread(() -> webView.evaluateJavascript(js, null));
            }
        } else {
            if (webView != null) {
                webView.loadUrl(StringUtil.format(JAVA_SCRIPT_PROTOCOL, js));
            }
        }
    }
}
