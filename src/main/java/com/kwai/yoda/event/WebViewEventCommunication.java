/*
 * Events from the container to the page (resume, pause, physical-back-button, top-bar clicks):
 * each is handed to the page's __yodaEventCallback__(type, payload), payload being a JS object
 * literal. Also keeps data a closing page leaves for the page below it, by key ("resume").
 */
package com.kwai.yoda.event;

import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WebViewEventCommunication {

    private final Map<String, JSONObject> mPageData = new ConcurrentHashMap<>();

    private static final class Holder {
        static final WebViewEventCommunication INSTANCE = new WebViewEventCommunication();
    }

    public static WebViewEventCommunication getInstance() {
        return Holder.INSTANCE;
    }

    public void dispatchEventListener(YodaBaseWebView webView, String type, String payload) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript(StringUtil.format(
                "typeof __yodaEventCallback__ === 'function' && __yodaEventCallback__('%s', %s)",
                type, payload == null ? "{}" : payload));
    }

    public void putPageData(String key, JSONObject data) {
        mPageData.put(key, data);
    }

    /** The data under key, removed so it is read once; null when there is none. */
    public JSONObject removePageData(String key) {
        return mPageData.remove(key);
    }
}
