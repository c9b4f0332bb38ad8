/*
 * Runs the JS calls of the SDK's web pages on the registered JS bridges. A bridge is any object:
 * the page's call "name" with its data runs the bridge's public method name(String data),
 * name(WebView, String data) or name(). Bridges are shared by all managers (the modules' proxies
 * parse what a page's manager registered); onDestory drops the bridges this manager registered.
 * Activity and permission results go to bridge methods of those names. syncCookie gives the SDK's
 * pages the app and game ids and token as cookies.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewJsBridgeProxyManager {

    private static final String TAG = "JsBridge";

    /** The page container's title bar, as far as pages can change it. */
    public interface TitleBarListener {
        void setRightBtnText(String text, View.OnClickListener listener);

        void setRightRedDotVisible(boolean visible);
    }

    private static final List<Object> sBridges = new CopyOnWriteArrayList<>();
    private final List<Object> mOwnBridges = new ArrayList<>();
    private TitleBarListener mTitleBarListener;

    public void registerJSBridge(Object bridge) {
        if (bridge != null && !sBridges.contains(bridge)) {
            sBridges.add(bridge);
            mOwnBridges.add(bridge);
        }
    }

    public TitleBarListener getTitleBarListener() {
        return mTitleBarListener;
    }

    public boolean iFrameJSParser(WebView webView, String methodName, String data) {
        if (methodName == null) {
            return false;
        }
        for (Object bridge : sBridges) {
            for (Method m : bridge.getClass().getMethods()) {
                if (!m.getName().equals(methodName) || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                Class<?>[] p = m.getParameterTypes();
                try {
                    if (p.length == 1 && p[0] == String.class) {
                        m.invoke(bridge, data);
                    } else if (p.length == 2 && p[0].isInstance(webView) && p[1] == String.class) {
                        m.invoke(bridge, webView, data);
                    } else if (p.length == 0) {
                        m.invoke(bridge);
                    } else {
                        continue;
                    }
                    return true;
                } catch (Exception e) {
                    Flog.e(TAG, "js call " + methodName + " failed: " + e);
                    return false;
                }
            }
        }
        Flog.w(TAG, "no bridge for " + methodName);
        return false;
    }

    private static void callBridges(String name, Class<?>[] types, Object... args) {
        for (Object bridge : sBridges) {
            try {
                Method m = bridge.getClass().getMethod(name, types);
                m.invoke(bridge, args);
            } catch (NoSuchMethodException e) {
                // this bridge does not take the event
            } catch (Exception e) {
                Flog.e(TAG, name + " failed: " + e);
            }
        }
    }

    public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
        callBridges("onActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        callBridges("onRequestPermissionsResult", new Class<?>[]{int.class, String[].class, int[].class},
                requestCode, permissions, grantResults);
    }

    /** Back goes back in the page's history, or closes the page's activity at its first page. */
    public void onBackPress(WebView webView, Activity activity) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (activity != null) {
            activity.finish();
        }
    }

    public void onPageLoaded(WebView webView, TitleBarListener titleBarListener) {
        mTitleBarListener = titleBarListener;
    }

    public void onDestory(String key) {
        Flog.d(TAG, "release bridges of " + key);
        sBridges.removeAll(mOwnBridges);
        mOwnBridges.clear();
        mTitleBarListener = null;
    }

    /** Sets the app id (and, withToken, the signed-in game id and token) as cookies of the url's host. */
    public static void syncCookie(String url, boolean withToken) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || uri.getHost() == null) {
            return;
        }
        String base = uri.getScheme() + "://" + uri.getHost();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setCookie(base, "app_id=" + DataUtil.getAppId());
        if (withToken && AllInSDKClient.getGameToken() != null) {
            cookies.setCookie(base, "game_id=" + AllInSDKClient.getGameId());
            cookies.setCookie(base, "game_token=" + AllInSDKClient.getGameToken());
        }
        cookies.flush();
    }
}
