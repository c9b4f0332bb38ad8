/*
 * Sends the VoIP analytics events through SDKReport: a call attempt, and the results of entering
 * and leaving a room. Each event builds a string map from the current login user id, the optional
 * VoipParam and, when known, the room id held by KSRtcKitManager. The user id comes from
 * VoipClient.getInstance() and stays null until connect has stored one.
 */
package com.kwai.opensdk.voip;

import android.text.TextUtils;

import com.kwai.common.internal.report.SDKReport;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.voip.arya.KSRtcKitManager;

import java.util.HashMap;
import java.util.Map;

public class ReportHelp {

    public static void reportEnter(int result, VoipParam param) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(result));
        params.put("game_account_id", AllInSDKClient.getGameId());
        params.put("voip_user_id", VoipClient.getInstance().getLoginUserId());
        // A null param only drops the room fields; the event is still sent.
        if (param != null) {
            params.put("voip_room_id", param.getRoomId());
            params.put("auto_open_mic", String.valueOf(param.isAutoOpenMic()));
            params.put("auto_open_speaker", String.valueOf(param.isAutoOpenSpeaker()));
        }
        // The manager is read twice, and an empty value leaves the key out of the map rather than
        // sending an empty string.
        if (!TextUtils.isEmpty(KSRtcKitManager.getInstance().getCurrentZtRoomId())) {
            params.put("voip_zt_room_id", KSRtcKitManager.getInstance().getCurrentZtRoomId());
        }
        SDKReport.report("allin_sdk_voip_enter", params);
    }

    public static void reportExit(int result, VoipParam param) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(result));
        params.put("game_account_id", AllInSDKClient.getGameId());
        params.put("voip_user_id", VoipClient.getInstance().getLoginUserId());
        if (param != null) {
            params.put("voip_room_id", param.getRoomId());
        }
        if (!TextUtils.isEmpty(KSRtcKitManager.getInstance().getCurrentZtRoomId())) {
            params.put("voip_zt_room_id", KSRtcKitManager.getInstance().getCurrentZtRoomId());
        }
        SDKReport.report("allin_sdk_voip_exit", params);
    }


    /**
     * Sent by enterRoom before its checks, so it carries only the user and, if present, the room
     * id.
     */
    public static void reportCall(VoipParam param) {
        Map<String, String> params = new HashMap<>();
        params.put("voip_user_id", VoipClient.getInstance().getLoginUserId());
        if (param != null) {
            params.put("voip_room_id", param.getRoomId());
        }
        SDKReport.report("allin_sdk_voip_enter_call", params);
    }

}
