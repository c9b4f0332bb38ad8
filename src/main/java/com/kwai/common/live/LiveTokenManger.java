/*
 * Asks the SDK server for the live token of a signed-in game account: the maker's-app account the
 * live servers know the user by, for going live (anchor) or watching. With an authorization code
 * from the maker's app the server first binds that account. Runs on the caller's (worker) thread
 * and answers a LiveInfo: result code 1 with the account, or the server's (or a network) error.
 * Granted answers are kept per game account and kind until the account is logged off.
 */
package com.kwai.common.live;

import android.content.Context;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.opensdk.allin.CommonConstant;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LiveTokenManger {

    private static final String TAG = "LiveToken";
    public static final String PATH = "/rest/allin/live/token";
    /** No network, or no answer from the server. */
    public static final int CODE_NETWORK_ERROR = CommonConstant.CODE_HTTP_ERROR_NO_NETWORK;

    private static final LiveTokenManger INSTANCE = new LiveTokenManger();
    private final Map<String, LiveInfo> mGranted = new HashMap<>();

    public static LiveTokenManger getInstance() {
        return INSTANCE;
    }

    private LiveTokenManger() {
    }

    public LiveInfo getLiveToken(Context context, String appId, String gameId, String gameToken, boolean isAnchor) {
        return requestLiveToken(context, appId, gameId, gameToken, null, isAnchor);
    }

    /** As getLiveToken, binding the maker's account of the authorization code first when one is given. */
    public LiveInfo requestLiveToken(Context context, String appId, String gameId, String gameToken, String code,
                                     boolean isAnchor) {
        String key = appId + "/" + gameId + "/" + gameToken + "/" + isAnchor;
        synchronized (mGranted) {
            if (code == null && mGranted.containsKey(key)) {
                return mGranted.get(key);
            }
        }
        LiveInfo info = new LiveInfo();
        if (context != null && !NetworkUtil.hasNetwork(context)) {
            info.setResultCode(CODE_NETWORK_ERROR);
            info.setErrorMsg("network unavailable");
            return info;
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId == null ? "" : appId);
        params.put("game_id", gameId == null ? "" : gameId);
        params.put("game_token", gameToken == null ? "" : gameToken);
        params.put("is_anchor", String.valueOf(isAnchor));
        params.put("device_id", DataUtil.getDeviceId());
        if (code != null) {
            params.put("code", code);
        }
        String body = OkHttpManager.HttpProxyImpl.postFrom(CommonConfigManager.getApiHost() + PATH, null, params);
        if (body == null) {
            info.setResultCode(CODE_NETWORK_ERROR);
            info.setErrorMsg("no answer from the live token server");
            return info;
        }
        try {
            JSONObject json = new JSONObject(body);
            info.setResultCode(json.optInt("result"));
            info.setErrorMsg(json.optString("error_msg", null));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                info.setUserId(data.optString("user_id", null));
                info.setUserName(data.optString("user_name", null));
                info.setUserIcon(data.optString("user_icon", null));
                info.setServiceToken(data.optString("service_token", null));
                info.setSsecurity(data.optString("ssecurity", null));
                info.setLiveCertificate(data.optBoolean("live_certificate"));
                info.setCertificateUrl(data.optString("certificate_url", null));
            }
        } catch (Exception e) {
            Flog.e(TAG, "bad live token answer " + e.getMessage());
            info.setResultCode(CODE_NETWORK_ERROR);
            info.setErrorMsg("bad answer from the live token server");
            return info;
        }
        if (info.getResultCode() == 1) {
            synchronized (mGranted) {
                mGranted.put(key, info);
            }
        }
        return info;
    }

    /** Forgets the granted live tokens (the account logged off or was deleted). */
    public void clear() {
        synchronized (mGranted) {
            mGranted.clear();
        }
    }
}
