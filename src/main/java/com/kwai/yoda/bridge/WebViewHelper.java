/*
 * Starts a page in a Yoda web view: the config interceptors adjust the launch model (business
 * config, url params), the account cookies go to hosts the security checker allows, then the url
 * loads.
 */
package com.kwai.yoda.bridge;

import android.webkit.CookieManager;

import com.google.gson.JsonObject;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.azeroth.utils.NetworkUtils;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.yoda.hybrid.ConfigInterceptor;
import com.kwai.yoda.model.LaunchModel;

public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static void launch(YodaBaseWebView webView, LaunchModel launchModel) {
        if (webView == null || launchModel == null) {
            return;
        }
        ConfigInterceptor.apply(launchModel);
        webView.setLaunchModel(launchModel);
        String url = launchModel.getUrl();
        if (webView.mSecurityPolicyChecker.checkCookie(url)) {
            injectCookies(url);
        }
        webView.loadUrl(url);
    }

    /** Launch options of the app config (JSON names of LaunchModel) overwrite the model. */
    public static void parseLaunchOptions(JsonObject launchOptions, LaunchModel launchModel) {
        launchModel.applyOptions(launchOptions);
    }

    private static void injectCookies(String url) {
        InitCommonParams params = Azeroth.get().getCommonParams();
        String host = NetworkUtils.getHost(url);
        if (params == null || TextUtils.isEmpty(host)) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(url, "kpn=" + TextUtils.emptyIfNull(params.getProductName()) + "; domain=" + host);
        if (!TextUtils.isEmpty(params.getUserId())) {
            manager.setCookie(url, "userId=" + params.getUserId() + "; domain=" + host);
            manager.setCookie(url, "token=" + TextUtils.emptyIfNull(params.getToken()) + "; domain=" + host);
        }
    }
}
