/*
 * Live-token helpers of the authorization screens: exchanging the maker's-app authorization code
 * for a live token (through LiveTokenManger) and the message shown for a failed answer.
 */
package com.kwai.opensdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.live.LiveTokenManger;
import com.kwai.common.utils.ResUtil;
import com.kwai.opensdk.allin.CommonConstant;

public class GameTokenManager {

    public static LiveInfo getLiveTokenByKwai(Activity activity, String appId, String gameId, String gameToken,
                                              String code, boolean isAnchor) {
        return LiveTokenManger.getInstance().requestLiveToken(activity, appId, gameId, gameToken, code, isAnchor);
    }

    /** The server's message, or for a known result code the SDK's own text; "" when there is none. */
    public static String getErrorMsg(int resultCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        String name;
        switch (resultCode) {
            case LiveTokenManger.CODE_NETWORK_ERROR:
                name = "kwai_opensdk_check_network";
                break;
            case CommonConstant.USER_BANNED:
                name = "kwai_opensdk_user_banned";
                break;
            case CommonConstant.CODE_SERVER_INNER_ERROR:
                name = "kwai_opensdk_server_error";
                break;
            default:
                return "";
        }
        return ResUtil.getStringFromID(GlobalData.getContext(), name);
    }
}
