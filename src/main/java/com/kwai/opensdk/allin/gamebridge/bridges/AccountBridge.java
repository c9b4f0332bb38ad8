/*
 * Handles the "Account" router: login, account switching, binding, logout, user feedback and the
 * floating button. Calls whose outcome arrives later store the game's request envelope in
 * userListenerMap under an operation key. The single shared AllInUserListener looks that key up
 * when the SDK calls back, replies through AllinBridge.sendAllinResponse and removes the entry.
 * The constructor also installs an anti-addiction delegate whose forced logout pushes an
 * unrequested forceLogout message to the game. showUserFeedback and showFloat reply at once
 * instead of waiting for a callback.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.FeaturesListType;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.AntiAddictClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBridge {

    public static final String TAG = AccountBridge.class.getSimpleName();

    /**
     * Holder idiom: the instance, and with it the anti-addiction delegate, is created on the first
     * getInstance call, and class initialisation guarantees it happens once.
     */
    private static class AccountBridgeHolder {
        private static  AccountBridge INSTANCE = new AccountBridge();
    }

    public static AccountBridge getInstance () {
        return AccountBridgeHolder.INSTANCE;
    }

    private boolean isGaming;

    /**
     * Pending requests keyed by "login", "logout", "switchLogin" or "bindAccount". Insertion order
     * matters because onError answers the newest entry. A repeated request of the same kind
     * replaces the stored envelope but keeps the key's original position, because LinkedHashMap
     * does not reorder a key that is put again.
     */
    private LinkedHashMap<String, JSONObject> userListenerMap;

    private AccountBridge() {
        userListenerMap = new LinkedHashMap<>();

        // The delegate's forced logout is turned into a forceLogout message to the game, built in
        // this class.
        AntiAddictClient.setupAntiAddictDelegate(new AllInAntiAddictDelegate() {
            @Override
            public boolean isGaming() {
                Flog.d(TAG, "isGaming: ");
                return isGaming;
            }

            @Override
            public void forceLogout() {
                Flog.d(TAG, "forceLogout......");
                AccountBridge.this.forceLogout();

            }

            @Override
            public void didAddictInfoUpdate(AddictionInfo addictionInfo) {

            }
        });
    }

    public LinkedHashMap<String, JSONObject> getUserListenerMap() {
        return userListenerMap;
    }

    private AllInUserListener userListener;

    /**
     * Created on first use and then reused, so every SDK call from this class reports to the same
     * callbacks and therefore to the same pending map.
     */
    public AllInUserListener getUserListener() {

        if (userListener == null) {
            userListener = new AllInUserListener() {
                @Override
                public void onSuccess(AccountModel accountModel) {
                    Flog.d(TAG, "userListener: onSuccess: ");
                    // Replies only if a login is pending. Data carries gameUserId, gameUserToken
                    // and newUser, and a null model sends empty data.
                    JSONObject jsonObject = userListenerMap.get("login");
                    if (jsonObject != null) {
                        JSONObject data = new JSONObject();
                        if (accountModel != null) {
                            try {
                                data.put("gameUserId", accountModel.getSdkUserId());
                                data.put("gameUserToken", accountModel.getSdkToken());
                                data.put("newUser", accountModel.isNewUser());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AllinBridge.getInstance().sendAllinResponse(jsonObject, null, data);
                        userListenerMap.remove("login");
                    }
                }

                @Override
                public void onLogout() {
                    Flog.d(TAG, "userListener: onLogout: ");
                    JSONObject jsonObject = userListenerMap.get("logout");
                    if (jsonObject != null) {
                        AllinBridge.getInstance().sendAllinResponse(jsonObject, null, new JSONObject());
                        userListenerMap.remove("logout");
                    }
                }

                @Override
                public void onSwitchAccount(AccountModel accountModel) {
                    Flog.d(TAG, "userListener: accountModel: ");
                    JSONObject jsonObject = userListenerMap.get("switchLogin");
                    if (jsonObject != null) {
                        JSONObject data = null;
                        if (accountModel != null) {
                            try {
                                // The whole AccountModel as Gson serialises it becomes the reply
                                // data. A null model leaves data null, so the reply has no "data"
                                // field.
                                String json = new Gson().toJson(accountModel);
                                data = new JSONObject(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AllinBridge.getInstance().sendAllinResponse(jsonObject, null, data);
                        userListenerMap.remove("switchLogin");
                    }
                }

                @Override
                public void onBindResult(int code, BindResult bindResult) {
                    // When code is 0, data is the Gson form of the BindResult. Any other code sends an
                    // error of the form {"code","msg"}. A null bindResult sends a reply with
                    // neither field.
                    Flog.d(TAG, "userListener: onBindResult: " + code);
                    JSONObject jsonObject = userListenerMap.get("bindAccount");
                    if (jsonObject != null) {
                        JSONObject errorJson = null;
                        JSONObject dataJson = null;

                        if (bindResult != null) {
                            if (code == 0) {
                                try {
                                    String json = new Gson().toJson(bindResult);
                                    dataJson = new JSONObject(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    errorJson = new JSONObject();
                                    errorJson.put("code", bindResult.getResultCode());
                                    errorJson.put("msg", bindResult.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        AllinBridge.getInstance().sendAllinResponse(jsonObject, errorJson, dataJson);
                        userListenerMap.remove("bindAccount");
                    }
                }

                @Override
                public void onUnBindResult(int code, BindResult bindResult) {
                    Flog.d(TAG, "userListener: onUnBindResult: " + code);
                    // Unbind outcomes are answered against the "bindAccount" entry, because no
                    // separate unbind key is ever stored.
                    JSONObject jsonObject = userListenerMap.get("bindAccount");
                    if (jsonObject != null) {
                        JSONObject errorJson = null;
                        JSONObject dataJson = null;

                        if (bindResult != null) {
                            if (code == 0) {
                                try {
                                    String json = new Gson().toJson(bindResult);
                                    dataJson = new JSONObject(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    errorJson = new JSONObject();
                                    errorJson.put("code", bindResult.getResultCode());
                                    errorJson.put("msg", bindResult.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        AllinBridge.getInstance().sendAllinResponse(jsonObject, errorJson, dataJson);
                        userListenerMap.remove("bindAccount");
                    }
                }

                @Override
                @Deprecated
                public void onQueryResult(String result) {
                    Flog.d(TAG, "userListener: accountModel: " + result);
                }

                @Override
                public void onCertificationCompletion(int code, String msg) {

                }

                @Override
                public void onError(int code, String msg) {
                    Flog.d(TAG, "userListener: onError: code: " + code + "msg: " + msg);
                    // SDK errors are not tied to an operation, so the error goes to the most
                    // recently inserted pending request. For example, with login and then
                    // bindAccount pending, the bindAccount request gets the error and login stays
                    // pending.
                    if (userListenerMap.size() > 0) {
                        // 错误信息回调给最后的那个
                        JSONObject errorJson = new JSONObject();
                        try {
                            errorJson.put("code", code);
                            errorJson.put("msg", msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map.Entry<String, JSONObject> last = getTail(userListenerMap);
                        if (last != null) {
                            AllinBridge.getInstance().sendAllinResponse(last.getValue(), errorJson, null);
                            userListenerMap.remove(last.getKey());
                        }
                    }

                }

                @Override
                public void onLogoffAccount() {
                    // The account was deleted: the game hears its session end, as from a forced logout.
                    AccountBridge.this.forceLogout();
                }
            };
        }

        return userListener;
    }

    /**
     * Walks every entry to reach the last one, so it costs time proportional to the map size. An
     * empty map returns null.
     */
    public <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> map) {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        Map.Entry<K, V> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }

    /**
     * 登录
     * @param accountBridgeJSONObject
     */
    public void login(JSONObject accountBridgeJSONObject) {
        // An empty or missing loginType (or data) uses the SDK's default login, and any other
        // string goes through getLoginType.
        Flog.d(TAG, "login: " + accountBridgeJSONObject.toString());
        JSONObject headerJSONObject = accountBridgeJSONObject.optJSONObject("header");
        JSONObject requestJSONObject = accountBridgeJSONObject.optJSONObject("request");
        JSONObject dataJSON = requestJSONObject.optJSONObject("data");
        if (dataJSON == null) dataJSON = new JSONObject();
        String loginTypeString = dataJSON.optString("loginType");
        // Stored before the SDK call: its answer may come at once (the UI thread answers while
        // the game's thread is still here).
        userListenerMap.put("login", accountBridgeJSONObject);
        if (TextUtils.isEmpty(loginTypeString)) {
            AllInSDKClient.login(getUserListener());
        } else {
            UserType.Login loginType = getLoginType(loginTypeString);
            AllInSDKClient.login(getUserListener(), loginType);
        }
    }

    /**
     * Matching is case-sensitive, and unknown values fall back to CHANNEL. For example "KS" and
     * "phone" both give CHANNEL, while "PHONE" gives PHONE.
     */
    private UserType.Login getLoginType(String loginTypeString) {
        UserType.Login loginType = UserType.Login.CHANNEL;
        if (loginTypeString.equals("CHANNEL") || loginTypeString.equals("KS")) {
            loginType = UserType.Login.CHANNEL;
        } else if (loginTypeString.equals("PHONE")) {
            loginType = UserType.Login.PHONE;
        } else if (loginTypeString.equals("VISITOR")) {
            loginType = UserType.Login.VISITOR;
        } else if (loginTypeString.equals("STAND_ALONE")) {
            loginType = UserType.Login.STAND_ALONE;
        } else if (loginTypeString.equals("QQ")) {
            loginType = UserType.Login.QQ;
        } else if (loginTypeString.equals("WEIXIN")) {
            loginType = UserType.Login.WEIXIN;
        } else if (loginTypeString.equals("QRCODE")) {
            loginType = UserType.Login.QRCODE;
        }

        return loginType;
    }

    public void switchAccount(JSONObject accountBridgeJSONObject) {
        Flog.d(TAG, "switchLogin: " + accountBridgeJSONObject.toString());
        JSONObject headerJSONObject = accountBridgeJSONObject.optJSONObject("header");
        JSONObject requestJSONObject = accountBridgeJSONObject.optJSONObject("request");
        JSONObject dataJSON = requestJSONObject.optJSONObject("data");
        // An absent data object becomes empty, which leads to the default switch.
        if (dataJSON == null) dataJSON = new JSONObject();
        String loginType = dataJSON.optString("loginType");
        // The key is "switchLogin" even though the function is switchAccount, because
        // onSwitchAccount looks the request up under that key.
        userListenerMap.put("switchLogin", accountBridgeJSONObject);
        if (TextUtils.isEmpty(loginType)) {
            AllInSDKClient.switchLogin();
        } else {
            AllInSDKClient.switchLogin(getLoginType(loginType));
        }
    }

    public void bindAccount(JSONObject accountBridgeJSONObject) {
        Flog.d(TAG, "bindAccount: " + accountBridgeJSONObject.toString());
        JSONObject headerJSONObject = accountBridgeJSONObject.optJSONObject("header");
        JSONObject requestJSONObject = accountBridgeJSONObject.optJSONObject("request");
        JSONObject dataJSON = requestJSONObject.optJSONObject("data");
        if (dataJSON == null) dataJSON = new JSONObject();
        String loginType = dataJSON.optString("loginType");
        // Without a loginType the account manager screen opens. With one, that account type is
        // bound directly. Either way the outcome is answered through the "bindAccount" entry.
        userListenerMap.put("bindAccount", accountBridgeJSONObject);
        if (TextUtils.isEmpty(loginType)) {
            AllInSDKClient.showAccountManager();
        } else {
            AllInSDKClient.bindUserAccount(getLoginType(loginType));
        }
    }

    public void showUserFeedback(JSONObject accountBridgeJSONObject) {
        Flog.d(TAG, "showUserFeedback: " + accountBridgeJSONObject);
        HashMap<String, String> featuresData = new HashMap<>();
        // The feedback feature is registered with a fixed GAME_USER_ID of "0" before the screen
        // opens.
        featuresData.put("GAME_USER_ID", "0");
        AllInSDKClient.registerFeatures(FeaturesListType.FEED_BACK, featuresData);
        HashMap<String, String> params = new HashMap<>();
        JSONObject headerJSONObject = accountBridgeJSONObject.optJSONObject("header");
        JSONObject requestJSONObject = accountBridgeJSONObject.optJSONObject("request");
        JSONObject dataJSON = requestJSONObject.optJSONObject("data");
        if (dataJSON == null) dataJSON = new JSONObject();

        try {
            // Every cookie value is passed as its string form, so 5 becomes "5" and a JSON null
            // becomes "null". If copying fails partway, the error is swallowed and feedback opens
            // with the entries copied so far.
            JSONObject cookieJSON = dataJSON.optJSONObject("cookies");
            if (cookieJSON != null) {
                Iterator<String> iterator = cookieJSON.keys();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    Object value = cookieJSON.opt(next);
                    params.put(next, value.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AllInFeedBackClient.showUserFeedback(ActivityLifeCycleManager.getInstance().getLastActivity(), params);
        // The game is answered with empty data right away and does not wait for the feedback
        // screen to close.
        AllinBridge.getInstance().sendAllinResponse(accountBridgeJSONObject, null, new JSONObject());

    }

    public void showFloat(JSONObject accountBridgeJSONObject) {
        Flog.d(TAG, "showFloat: " + accountBridgeJSONObject);

        JSONObject requestJSONObject = accountBridgeJSONObject.optJSONObject("request");
        JSONObject dataJSONObject = requestJSONObject.optJSONObject("data");
        // floatState SHOW, HIDE or CLOSE acts on the last tracked activity. Any other value, or a
        // missing or finishing activity, does nothing, but an empty success reply is still sent.
        if (dataJSONObject == null) dataJSONObject = new JSONObject();
        String floatState = dataJSONObject.optString("floatState");

        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity != null && !activity.isFinishing()) {
            if ("SHOW".equals(floatState)) {
                AllInSDKClient.showFloat(activity);
            } else if ("HIDE".equals(floatState)) {
                AllInSDKClient.hideFloat(activity);
            } else if ("CLOSE".equals(floatState)) {
                AllInSDKClient.closeFloat();
            }
        }
        AllinBridge.getInstance().sendAllinResponse(accountBridgeJSONObject, null, new JSONObject());
    }

    public void logout(JSONObject accountBridgeJSONObject) {
        Flog.d(TAG, "logout: " + accountBridgeJSONObject);
        // Stored under "logout", which onLogout answers with empty data.
        userListenerMap.put("logout", accountBridgeJSONObject);
        AllInSDKClient.logoff(getUserListener());
    }

    public void forceLogout () {
        // The game sent no request here, so a synthetic envelope is built for sendAllinResponse to
        // copy function and router from. The router becomes SubGame inside a parasitic game and
        // Account otherwise, and the header comes from getHeaderJSON.
        JSONObject main = new JSONObject();

        try {
            main.put("header", AllinBridge.getInstance().getHeaderJSON());

            JSONObject request = new JSONObject();
            if (MultiGame.getInstance().isInParasiticGame()) {
                request.put("router", "SubGame");
            } else {
                request.put("router", "Account");
            }
            request.put("function", "forceLogout");

            request.put("data", new JSONObject());

            main.put("request", request);
            AllinBridge.getInstance().sendAllinResponse(main, null, new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
