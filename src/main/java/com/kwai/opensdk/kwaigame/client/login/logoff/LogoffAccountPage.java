/*
 * The account deletion page, opened from the account view's deletion choice: a new flow's trace
 * id (StaticLogoffClick), then the deletion page (CommonConstant.getLogoffAccountHost) in the SDK's
 * web container, which gives the page the signed-in account's app id, game id and token as
 * cookies. The page's JS call KwaiGame.invoke("logoffAccountStep", step) reaches this bridge and
 * LogoffAccountStepManager: success ends the session as the SDK's logoff does and the game's
 * listener hears onLogoffAccount; an error or the user's cancel closes the page, the account stays.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

import android.app.Activity;
import android.webkit.WebView;

import com.kwai.common.AllInServer;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.AllInWebViewClient;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.user.AllInUserListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.kwaigame.client.login.GameLogoffRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoffAccountPage {

    private static final String TAG = "LogoffAccountPage";
    private static final LogoffAccountPage BRIDGE = new LogoffAccountPage();

    public static void open(Activity activity) {
        LogoffAccountManager.StaticLogoffClick();
        LogoffAccountStepManager.getInstance().reset();
        new WebViewJsBridgeProxyManager().registerJSBridge(BRIDGE);
        new AllInWebViewClient(activity, null, null).openUrl(CommonConstant.getLogoffAccountHost());
    }

    public void logoffAccountStep(final WebView webView, String data) {
        JSONObject step = null;
        try {
            step = new JSONObject(data);
        } catch (JSONException e) {
            Flog.e(TAG, "bad step " + data);
        }
        LogoffAccountStepManager.getInstance().handleJson(step, new LogoffAccountStepManager.Callback() {
            @Override
            public void onSuccess() {
                new GameLogoffRequest().execute(null);
                KwaiAPIFactory.onLogoff();
                AllInUserListener listener = AllInServer.getInstance().getUserListener();
                if (listener != null) {
                    listener.onLogoffAccount();
                }
            }

            @Override
            public void onError(int code, String msg) {
                Flog.d(TAG, "deletion not done: " + code + " " + msg);
                ((Activity) webView.getContext()).finish();
            }
        });
    }
}
