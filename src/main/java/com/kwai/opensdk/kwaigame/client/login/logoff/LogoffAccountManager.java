/*
 * Decides at login whether an account with a pending deletion may continue, and sends one
 * analytics report for each screen of the account deletion flow. checkHaveLogoffAccount goes
 * straight to the callback when the token has no pending deletion. Otherwise it opens the
 * deletion-notice view through KwaiRouter on the UI thread and maps that view's JSON reply to
 * either continuing or failing. A failure ends the session in three steps: a logoff request, the
 * SDK logoff hook, then a login-fail notice to AllInServer. The Static* methods each report one
 * event tagged with a trace id. StaticLogoffClick makes a new id and the others read the current
 * one, so every event after a click shares that click's id.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

import android.text.TextUtils;

import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.login.GameToken;
import com.kwai.common.pay.TraceIdManager;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.client.login.GameLogoffRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoffAccountManager {

    private static final String TAG = "LogoffAccountManager";

    /**
     * Login-time entry point. A null token returns at once without calling the callback, so the
     * caller then gets neither onNext nor a failure.
     */
    public static void checkHaveLogoffAccount(final GameToken gameToken, final String channel, final LoginLogoffAccountCallback callback) {
        Log.d(TAG, "enter checkHaveLogoffAccount, channel:" + channel);
        if (gameToken == null) {
            return;
        }
        // isSubmitDelete false means no deletion is pending, so login simply continues through
        // onNext.
        if (!gameToken.isSubmitDelete()) {
            onNext(callback);
        } else {
            // The deletion-notice view is opened from the UI thread.
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    showHaveLogoffAccountView(gameToken, channel, callback);
                }
            });
        }
    }

    /**
     * Opens the deletion-notice view with the parasitic app id, token, game id, remaining days and
     * platform, then turns its JSON reply into continue or fail.
     */
    private static void showHaveLogoffAccountView(GameToken gameToken, String channel, LoginLogoffAccountCallback callback) {
        // A null or empty channel falls back to the stored login platform, with "kwai" passed as
        // the default.
        if (TextUtils.isEmpty(channel)) {
            channel = PreferenceUtil.getLoginPlatform(GlobalData.getContext(), "kwai");
        }
        Log.d(TAG, "logoff account login platform:" + channel);
        // getDeleteLastTime is handed to the view as text under "extra_last_day", for example 7
        // becomes "7".
        long leftDays = gameToken.getDeleteLastTime();
        Log.d(TAG, "logoff account 剩余时间:" + leftDays);
        // A final copy so the anonymous router response can capture it.
        final String finalChannel = channel;
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_LOGOFF_ACCOUNT)
                .with("extra_appid", MultiGame.getInstance().getCurrentParasiticAppId())
                .with("extra_game_token", gameToken.getGameToken())
                .with("extra_game_id", gameToken.getGameId())
                .with("extra_last_day", "" + leftDays)
                .with("extra_platform", finalChannel)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String responseString) {
                        // Reply mapping: code 1 continues login, 0 means the user declined and
                        // fails with 2014, -1 fails with the view's own message, and any other
                        // code fails with -1. A reply with no "message" key throws at getString,
                        // so nothing after it runs and only a log line is written.
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            int code = obj.optInt("code");
                            String msg = obj.getString("message");
                            // With a null callback the reply is ignored entirely, including the
                            // failure teardown.
                            if (callback != null) {
                                if (code == 0) {
                                    onLoginFail(2014, "user cancel logoff account");
                                } else if (code == -1) {
                                    onLoginFail(code, msg);
                                } else if (code == 1) {
                                    onNext(callback);
                                } else {
                                    onLoginFail(-1, "logoff account unknown error");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Flog.e(TAG, e.getMessage());
                        }
                    }
                });
    }


    /**
     * Posts callback.onNext to the UI thread. A null callback does nothing.
     */
    private static void onNext(final LoginLogoffAccountCallback callback) {
        if (callback != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    callback.onNext();
                }
            });
        }
    }

    /**
     * The failing path never uses the login callback; it reports through AllInServer instead. The
     * logoff request and the SDK logoff run before the login-fail notice with the given code and
     * message.
     */
    private static void onLoginFail(int code, String msg) {
        new GameLogoffRequest().execute(null);
        KwaiAPIFactory.onLogoff();
        AllInServer.getInstance().onLoginFail(code, msg);
    }


    // allin_sdk_account_logout
    public static void StaticLogoffClick() {
        // Only this method generates a trace id. The other reports read it back with
        // getLogoffAccountTraceId, so they are grouped under the most recent click.
        Map<String, String> map = new HashMap<String, String>();
        map.put("traceId", TraceIdManager.getInstance().generateLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout", map);
    }

    // allin_sdk_account_logout_condition_show
    public static void StaticLogoffConditionPageShow() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_condition_show", map);
    }

    // allin_sdk_account_logout_condition_click
    public static void StaticLogoffConditionPageClick() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_condition_click", map);
    }

    // allin_sdk_account_logout_agreement_show
    public static void StaticLogoffAgreementPageShow() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_agreement_show", map);
    }

    // allin_sdk_account_logout_agreement_click
    public static void StaticLogoffAgreementPageClick() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_agreement_click", map);
    }

    // allin_sdk_account_logout_authentication_show
    public static void StaticLogoffPageShow() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_authentication_show", map);
    }

    // allin_sdk_account_logout_authentication_click
    public static void StaticLogoffPageClick(int result) {
        // A raw Map is used here, and the result is stored as text, for example code 1 becomes
        // "1".
        Map map = new HashMap<String, String>();
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        map.put("result", "" + result);
        SDKReport.report("allin_sdk_account_logout_authentication_click", map);
    }

    // allin_sdk_account_logout_success_show
    public static void StaticLogoffSuccessShow() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_success_show", map);
    }

    // allin_sdk_account_logout_cooling-off_period_popup
    public static void StaticLogoffCoolTimeShow() {
        // Reports under the same trace id as the rest of the flow.
        Map<String, String> map = new HashMap<String, String>();
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_cooling-off_period_popup", map);
    }

    // allin_sdk_account_logout_cooling-off_period_giveup_logout
    public static void StaticLogoffQuit() {
        Map<String, String> map = new HashMap<String, String>();
        // Reports under the same trace id as the rest of the flow.
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_cooling-off_period_giveup_logout", map);
    }

    // allin_sdk_account_logout_cooling-off_cancel
    public static void StaticLogoffCancel() {
        Map<String, String> map = new HashMap<String, String>();
        // Reports under the same trace id as the rest of the flow.
        map.put("traceId", TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_cooling-off_cancel", map);
    }

}
