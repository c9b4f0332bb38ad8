/*
 * The SDK's account state and sign-in. login asks the sign-in server (after the user's privacy
 * consent) for a game account of the chosen login type and device; the answer's game id and token
 * become the signed-in account, the game's listener hears onSuccess (or onSwitchAccount), the
 * tasks hear onLoginSuccess, the modules onInitWithActivity, and the anti-addiction state is
 * applied, once LogoffAccountManager lets the login go on (an account whose deletion is pending
 * sees the deletion notice first). Failures go through AllInServer.onLoginFail. Binding asks the
 * server too. The account manager (which offers the account's deletion) and the floating button
 * are plain views. Activity events reach the SDK's listeners; an intent returning to the game
 * through its scheme with an authorization code is exchanged for a live token for the screen
 * waiting for it.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.FeaturesListType;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.live.LiveTokenManger;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ResUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.utils.ViewUtil;
import com.kwai.common.view.ViewManager;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.client.AntiAddictClient;
import com.kwai.opensdk.kwaigame.client.live.ILiveHandler;
import com.kwai.opensdk.kwaigame.client.login.logoff.LoginLogoffAccountCallback;
import com.kwai.opensdk.kwaigame.client.login.logoff.LogoffAccountManager;
import com.kwai.opensdk.kwaigame.client.login.logoff.LogoffAccountPage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that holds the signed-in game account. The token and account fields are volatile
 * because worker threads read them (binding and the return intent) as well as the caller's thread.
 */
public class AllInSDKClientImpl {

    private static final String TAG = "AllInSDKClient";
    public static final String LOGIN_PATH = "/rest/allin/user/login";
    public static final String BIND_PATH = "/rest/allin/user/bind";
    /** The user has not agreed to the privacy terms. */
    public static final int CODE_PRIVACY_NOT_AGREED = -2001;
    /**
     * Missing or unparseable server replies are reported with the no-network code, both for
     * sign-in and for binding.
     */
    private static final int CODE_NETWORK_ERROR = CommonConstant.CODE_HTTP_ERROR_NO_NETWORK;

    private static final AllInSDKClientImpl INSTANCE = new AllInSDKClientImpl();

    /**
     * Null until a sign-in passes the deletion check, and null again after clearAccount.
     */
    private volatile GameToken mGameToken;
    private volatile AccountModel mAccount;
    /**
     * One copied param map per feature type. Guarded by this object's lock through the two
     * synchronized accessors.
     */
    private final Map<FeaturesListType, Map<String, String>> mFeatures = new HashMap<>();
    /**
     * The floating button, tied to the activity whose context created it. Null when none is
     * attached.
     */
    private TextView mFloatView;

    public static AllInSDKClientImpl getInstance() {
        return INSTANCE;
    }

    private AllInSDKClientImpl() {
    }

    /**
     * The field is read once into a local, so a concurrent clearAccount cannot null it between the
     * check and the use. getGameToken does the same.
     */
    public String getGameId() {
        GameToken token = mGameToken;
        return token == null ? null : token.getGameId();
    }

    public String getGameToken() {
        GameToken token = mGameToken;
        return token == null ? null : token.getGameToken();
    }

    /**
     * A null listener keeps the one registered earlier, which is how switchLogin keeps the game's
     * listener. The consent check runs on the caller's thread before any network work.
     */
    public void login(AllInUserListener listener, final UserType.Login loginType, final boolean isSwitch) {
        if (listener != null) {
            AllInServer.getInstance().setUserListener(listener);
        }
        // Without consent, the privacy dialog opens over the last activity if there is one, and
        // the login fails at once with CODE_PRIVACY_NOT_AGREED. Nothing here retries after the
        // user agrees, so the game must call login again.
        if (!PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity != null) {
                PermissionRemindManager.getInstance().showPrivacyDialog(activity);
            }
            AllInServer.getInstance().onLoginFail(CODE_PRIVACY_NOT_AGREED, "privacy terms not agreed");
            return;
        }
        // postFrom blocks until the server answers, so the sign-in request runs on a worker
        // thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                signIn(loginType, isSwitch);
            }
        });
    }

    private void signIn(final UserType.Login loginType, final boolean isSwitch) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", DataUtil.getAppId());
        params.put("device_id", DataUtil.getDeviceId());
        params.put("login_type", loginType.getValue());
        params.put("channel", DataUtil.getChannel());
        // A null body (no answer) fails with the network code before any parsing.
        String body = OkHttpManager.HttpProxyImpl.postFrom(CommonConfigManager.getApiHost() + LOGIN_PATH, null, params);
        if (body == null) {
            AllInServer.getInstance().onLoginFail(CODE_NETWORK_ERROR, "no answer from the sign-in server");
            return;
        }
        final GameLoginResponse response;
        final AddictionInfo addiction;
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            GameToken token = null;
            boolean newUser = false;
            // When data is present but lacks these fields, the user counts as adult with
            // left_minutes -1. Without data there is no anti-addiction info at all.
            addiction = data == null ? null : new AddictionInfo(data.optBoolean("adult", true), data.optInt("left_minutes", -1));
            if (data != null) {
                // Missing game_id or game_token become "" through optString. The deletion-pending
                // flag and time feed LogoffAccountManager's check.
                token = new GameToken(data.optString("game_id"), data.optString("game_token"),
                        data.optBoolean("submit_delete"), data.optLong("delete_last_time"));
                newUser = data.optBoolean("new_user");
            }
            // error_msg stays null when absent, and onLoginFail then receives a null message.
            response = new GameLoginResponse(json.optInt("result"), json.optString("error_msg", null), token, newUser);
        } catch (Exception e) {
            // Malformed JSON is reported like a missing answer, and the live handler never hears
            // of it.
            AllInServer.getInstance().onLoginFail(CODE_NETWORK_ERROR, "bad answer from the sign-in server");
            return;
        }
        // The result is handled on the UI thread. The live handler sees every parsed response,
        // failed ones included, before the success check.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                ILiveHandler handler = KwaiAPIFactory.getLiveHandler();
                if (handler != null) {
                    handler.onLoginResponse(response);
                }
                // Success needs result 1 and a data object. Example: {"result":1} with no data has
                // a null token, so it fails with code 1 and a null message.
                if (response.getResultCode() != 1 || response.getGameToken() == null) {
                    AllInServer.getInstance().onLoginFail(response.getResultCode(), response.getErrorMsg());
                    return;
                }
                // An account whose deletion is pending goes through the deletion notice first.
                LogoffAccountManager.checkHaveLogoffAccount(response.getGameToken(), loginType.getValue(),
                        new LoginLogoffAccountCallback() {
                            @Override
                            public void onNext() {
                                // The account is stored and announced only when
                                // LogoffAccountManager calls onNext. Until then nothing is signed
                                // in, and no listener hears anything.
                                onSignedIn(response, loginType, isSwitch, addiction);
                            }
                        });
            }
        });
    }

    private void onSignedIn(GameLoginResponse response, UserType.Login loginType, boolean isSwitch, AddictionInfo addiction) {
        // The token and account are stored before any callback, so listeners and modules that call
        // getGameId already see the new account.
        mGameToken = response.getGameToken();
        mAccount = new AccountModel(mGameToken.getGameId(), mGameToken.getGameToken(), response.isNewUser(),
                loginType.getValue());
        PreferenceUtil.saveLoginPlatform(GlobalData.getContext(), loginType.getValue());
        AllInUserListener listener = AllInServer.getInstance().getUserListener();
        if (listener != null) {
            // isSwitch is true only when the call came from switchLogin, which picks
            // onSwitchAccount over onSuccess.
            if (isSwitch) {
                listener.onSwitchAccount(mAccount);
            } else {
                listener.onSuccess(mAccount);
            }
        }
        // The order is fixed: the game's listener first, then the tasks, then each module, then
        // the anti-addiction state.
        TaskDespatchManager.dispatchLoginSuccess();
        for (IPlugin plugin : PluginsManager.getInstance().getPlugins()) {
            plugin.onInitWithActivity();
        }
        if (addiction != null) {
            AntiAddictClient.onAddictionInfo(addiction);
        }
    }

    /**
     * The old account, its live token and its anti-addiction state are cleared before the new
     * sign-in. A null listener keeps the registered one.
     */
    public void switchLogin(UserType.Login loginType) {
        clearAccount();
        login(null, loginType, true);
    }

    public void bindUserAccount(final UserType.Login loginType) {
        // The id and token are read on the caller's thread before the worker runs, so a logoff
        // during the request does not change what is sent.
        final String gameId = getGameId();
        final String gameToken = getGameToken();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                // When nobody is signed in, no request is made and the listener gets the
                // token-not-existent code.
                if (gameToken == null) {
                    code = CommonConstant.CODE_TOKEN_NOT_EXISTENT;
                    msg = "not signed in";
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", DataUtil.getAppId());
                    params.put("game_id", gameId);
                    params.put("game_token", gameToken);
                    params.put("platform", loginType.getValue());
                    String body = OkHttpManager.HttpProxyImpl.postFrom(CommonConfigManager.getApiHost() + BIND_PATH, null, params);
                    JSONObject json = null;
                    try {
                        json = body == null ? null : new JSONObject(body);
                    } catch (Exception e) {
                        Flog.e(TAG, "bad bind answer " + e.getMessage());
                    }
                    // A null or unparseable body gives the network code. A missing error_msg gives
                    // "".
                    code = json == null ? CODE_NETWORK_ERROR : json.optInt("result");
                    msg = json == null ? "no answer from the sign-in server" : json.optString("error_msg", "");
                }
                // The server's success value 1 becomes 0 for the listener, and other codes pass
                // through unchanged. For example, result 1 gives 0 and result 5 stays 5.
                final int result = code == 1 ? 0 : code;
                final BindResult bind = new BindResult(result, msg, loginType.getValue());
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result is delivered, so one registered
                        // during the request still hears it.
                        AllInUserListener listener = AllInServer.getInstance().getUserListener();
                        if (listener != null) {
                            listener.onBindResult(result, bind);
                        }
                    }
                });
            }
        });
    }

    /** A plain account view: the signed-in game account and its login platform, and its deletion. */
    public void showAccountManager() {
        // The dialog needs a live activity; without one nothing is shown.
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            return;
        }
        AccountModel account = mAccount;
        // The text is either the "no account" string or "<user id> (<platform>)", built from the
        // account read once above.
        String text = account == null ? ResUtil.getStringFromID(activity, "allin_account_none")
                : account.getSdkUserId() + " (" + account.getPlatform() + ")";
        RemindDialog dialog = new RemindDialog(activity)
                .setTitleText(ResUtil.getStringFromID(activity, "allin_account_title"))
                .setDescText(text)
                .setPositiveText(ResUtil.getStringFromID(activity, "kwai_opensdk_sure"));
        // Without an account there is only the confirm button and no way to delete.
        if (account == null) {
            dialog.setSingleButton();
        } else {
            // The signed-in account can be deleted: the deletion page opens.
            dialog.setNegativeText(ResUtil.getStringFromID(activity, "allin_account_logoff"))
                    .setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogoffAccountPage.open(activity);
                        }
                    });
        }
        dialog.show();
    }

    public synchronized void registerFeatures(FeaturesListType type, Map<String, String> data) {
        // A copy is stored, so later changes to the caller's map do not show here. Null becomes an
        // empty map, and registering the same type again replaces the earlier map.
        mFeatures.put(type, data == null ? new HashMap<String, String>() : new HashMap<>(data));
    }

    public synchronized Map<String, String> getFeatures(FeaturesListType type) {
        // Returns the stored map itself, or null for a type that was never registered.
        return mFeatures.get(type);
    }

    /** A plain floating button over the activity that opens the account manager. */
    public void showFloat(Activity activity) {
        // A new button is built only when none exists or the current one belongs to another
        // activity. The old one is detached first, so at most one button is attached.
        if (mFloatView == null || mFloatView.getContext() != activity) {
            closeFloat();
            TextView view = new TextView(activity);
            view.setText("K");
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(Color.rgb(255, 80, 0));
            view.setBackground(bg);
            int size = ViewUtil.dip2px(activity, 44);
            // 44 dp square, placed at the start edge and centred vertically in the container it is
            // attached to.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
            view.setLayoutParams(lp);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccountManager();
                }
            });
            mFloatView = view;
            ViewManager.getInstance().attachActivity(activity, view, false, true);
        }
        // For the same activity, the existing button is only made visible again, which undoes
        // hideFloat.
        mFloatView.setVisibility(View.VISIBLE);
    }

    public void hideFloat(Activity activity) {
        if (mFloatView != null) {
            // The button is only hidden; it stays attached, and showFloat brings it back.
            mFloatView.setVisibility(View.GONE);
        }
    }

    public void closeFloat() {
        if (mFloatView != null) {
            // Detached and forgotten, so the next showFloat builds a fresh button.
            ViewManager.getInstance().detachedActivity(null, mFloatView);
            mFloatView = null;
        }
    }

    /**
     * Clears the local account, the live token and the anti-addiction state. Unlike logoff, it
     * leaves the floating button in place.
     */
    private void clearAccount() {
        mGameToken = null;
        mAccount = null;
        LiveTokenManger.getInstance().clear();
        AntiAddictClient.onLogout();
    }

    public void logoff(final AllInUserListener listener) {
        // The account is cleared at once on the caller's thread. onLogout is posted to the UI
        // thread and goes to the given listener, or else to the registered one.
        clearAccount();
        closeFloat();
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AllInUserListener target = listener != null ? listener : AllInServer.getInstance().getUserListener();
                if (target != null) {
                    target.onLogout();
                }
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every lifecycle listener gets the result. The current frame container gets it only when
        // it belongs to this same activity.
        ActivityLifeCycleManager.getInstance().dispatchActivityResult(activity, requestCode, resultCode, data);
        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container != null && container.getActivity() == activity) {
            container.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to both the lifecycle listeners and the task dispatcher.
        ActivityLifeCycleManager.getInstance().dispatchRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        TaskDespatchManager.dispatchRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        ActivityLifeCycleManager.getInstance().dispatchConfigurationChanged(configuration);
    }

    /**
     * An intent back into the game through its scheme (AllInSchemeClient) carrying the maker's
     * authorization code: the code is exchanged for a live token for the waiting screen.
     */
    public void onNewIntent(final Activity activity, Intent intent) {
        // Only intents that AllInSchemeClient accepts as a return into the game are handled here.
        if (!AllInSchemeClient.handleIntent(intent)) {
            return;
        }
        final Uri uri = intent.getData();
        final String code = uri.getQueryParameter("code");
        final ILiveHandler handler = KwaiAPIFactory.getLiveHandler();
        // Without an authorization code or a registered live handler there is nothing to exchange,
        // so the intent is ignored.
        if (code == null || handler == null) {
            return;
        }
        // The token exchange blocks, so it runs on a worker thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The signed-in account is the default. The state JSON may override it with
                // extra_game_id and extra_game_token; a missing or non-JSON state keeps the
                // defaults.
                String gameId = getGameId();
                String gameToken = getGameToken();
                try {
                    JSONObject state = new JSONObject(uri.getQueryParameter("state"));
                    gameId = state.optString("extra_game_id", gameId);
                    gameToken = state.optString("extra_game_token", gameToken);
                } catch (Exception e) {
                    Flog.d(TAG, "no state in the return intent");
                }
                // The caller counts as anchor unless from_source equals the watch-live value; a
                // missing from_source also counts as anchor.
                boolean isAnchor = !"kwai.watchlive".equals(uri.getQueryParameter("from_source"));
                // The app id comes from KwaiAPIFactory when it has one, and from DataUtil
                // otherwise.
                LiveInfo info = LiveTokenManger.getInstance().requestLiveToken(activity,
                        KwaiAPIFactory.getAppId() != null ? KwaiAPIFactory.getAppId() : DataUtil.getAppId(),
                        gameId, gameToken, code, isAnchor);
                // The handler receives whatever info the exchange returned, on this worker thread.
                handler.onLiveResponse(info);
            }
        });
    }
}
