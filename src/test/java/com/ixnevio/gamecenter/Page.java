/*
 * The web page's and the system's part in the start scripts, for the page the SDK's web container
 * (KwaiWebViewActivity) was asked to open: the system starts the container the game's activity
 * asked for, the web view loads the page from its server, the page makes its calls to
 * window.KwaiGame.invoke and its own requests to its server (with the cookies the container set),
 * and the user's back key; when the page closes, the system brings the game's activity back.
 * The stand-in server speaks plain http, so the page's requests reach it as http through the
 * JVM's proxy.
 */
package com.ixnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.kwai.common.internal.web.AllInDefaultWebView;
import com.kwai.common.internal.web.KwaiWebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Page {

    private static ActivityController<KwaiWebViewActivity> page;
    private static String url;

    /** The container opens and loads its page; returns what the server answered. */
    public static String open() throws Exception {
        Intent intent = shadowOf(BaseMainActivity.baseMainActivity).getNextStartedActivity();
        page = Robolectric.buildActivity(KwaiWebViewActivity.class, intent).setup();
        url = shadowOf(page.get().getWebView()).getLastLoadedUrl();
        return request("GET", URI.create(url).getPath());
    }

    /** The page's KwaiGame.invoke(method, data); returns whether the page is still open. */
    public static String invoke(String method, String data) throws Exception {
        invoke(page.get(), method, data);
        return settle();
    }

    /** The JS call window.KwaiGame.invoke(method, data) of the page that container shows. */
    public static void invoke(KwaiWebViewActivity container, String method, String data) throws Exception {
        Object js = shadowOf(container.getWebView()).getJavascriptInterface(AllInDefaultWebView.JS_OBJECT);
        Method invoke = js.getClass().getMethod("invoke", String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(js, method, data);
    }

    public static String back() {
        page.get().onBackPressed();
        return settle();
    }

    /** The page's own request to its server, at path of its host. */
    public static String request(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http", URI.create(url).getHost(), path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.getOutputStream().close();
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String settle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (!page.get().isFinishing()) {
            return "page open";
        }
        Activity game = BaseMainActivity.baseMainActivity;
        page.pause();
        new Instrumentation().callActivityOnResume(game);
        page.stop().destroy();
        return "page closed";
    }
}
