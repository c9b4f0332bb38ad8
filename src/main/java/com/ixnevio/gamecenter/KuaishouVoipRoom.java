/*
 * Wraps the VoipClient singleton for voice rooms. joinVoipRoom sets the room id and the microphone
 * and speaker flags on a VoipParam, enters the room, and relays room events to the game through
 * sendMessageToUnityPlayer. The other commands call VoipClient directly. The query methods return
 * nothing to the caller and instead push their answer to the game as a message, so the game must
 * wait for "mic_volume", "is_activespeaker" or "active_speaker" to arrive.
 */
package com.ixnevio.gamecenter;

import com.kwai.opensdk.voip.ICallBack;
import com.kwai.opensdk.voip.VoipClient;
import com.kwai.opensdk.voip.VoipParam;
import com.ixnevio.gamecenter.utl.YKLog;

import java.util.List;

import org.json.JSONArray;

public class KuaishouVoipRoom extends BaseMainActivity {
    /**
     * Returns a fresh object each call; all state lives in the VoipClient singleton.
     */
    public static KuaishouVoipRoom getInstance() {
        return new KuaishouVoipRoom();
    }

    public void joinVoipRoom(String roomId, boolean autoOpenMic, boolean autoOpenSpeaker) {
        YKLog.getInstance().ykLog("joinVoipRoom");
        VoipParam param = new VoipParam();
        param.setRoomId(roomId);
        param.setAutoOpenMic(autoOpenMic);
        param.setAutoOpenSpeaker(autoOpenSpeaker);
        VoipClient.getInstance().enterRoom(param, new ICallBack() {
            @Override
            public void onEnterRoomSuccess() {
                YKLog.getInstance().ykLog("ICallBack onEnterRoomSuccess");
                sendMessageToUnityPlayer("joinVoipRoomSucc", "");
            }

            @Override
            public void onEnterRoomError(int code, String message) {
                YKLog.getInstance().ykLog("ICallBack onEnterRoomError i: " +code + " s:" + message);
                // Only the message text is forwarded; the code is only logged.
                sendMessageToUnityPlayer("joinVoipRoomFailed", message);
            }

            @Override
            public void onExitRoom() {
                YKLog.getInstance().ykLog("ICallBack onExitRoom");
                sendMessageToUnityPlayer("exitRoom", "true");
            }

            // Room-disabled and poor-network events are only logged and never reach the game.
            @Override
            public void onRoomDisable() {
                YKLog.getInstance().ykLog("ICallBack onRoomDisable");
            }

            @Override
            public void onSpeakerChange() {
                YKLog.getInstance().ykLog("ICallBack onSpeakerChange");
                sendMessageToUnityPlayer("speakerChange", "true");
            }

            @Override
            public void onNetworkNotGood() {
                YKLog.getInstance().ykLog("ICallBack onNetworkNotGood");
            }
        });
    }

    public void exitVoipRoom() {
        YKLog.getInstance().ykLog("exitVoipRoom");
        VoipClient.getInstance().exitRoom();
    }

    public void openMic() {
        YKLog.getInstance().ykLog("openMic");
        VoipClient.getInstance().openMic();
    }

    public void openSpeaker() {
        YKLog.getInstance().ykLog("openSpeaker");
        VoipClient.getInstance().openSpeaker();
    }

    public void closeMic() {
        YKLog.getInstance().ykLog("closeMic");
        VoipClient.getInstance().closeMic();
    }

    public void closeSpeaker() {
        YKLog.getInstance().ykLog("closeSpeaker");
        VoipClient.getInstance().closeSpeaker();
    }

    public void getMicVolume(String uid) {
        YKLog.getInstance().ykLog("getMicVolume uid:"+uid);
        // The volume is turned into a decimal string, so the game must parse it back into a
        // number.
        sendMessageToUnityPlayer("mic_volume", String.valueOf(VoipClient.getInstance().getMicVolume(uid)));
    }

    public void isActiveSpeaker(String uid) {
        YKLog.getInstance().ykLog("isActiveSpeaker uid:"+uid);
        boolean activeSpeaker = VoipClient.getInstance().isActiveSpeaker(uid);
        // The boolean is sent as the string "true" or "false".
        sendMessageToUnityPlayer("is_activespeaker", String.valueOf(activeSpeaker));
    }

    public void getActiveSpeaker() {
        YKLog.getInstance().ykLog("getActiveSpeaker");
        List<String> activeSpeaker = VoipClient.getInstance().getActiveSpeaker();
        // Turns the id list into a JSON array string, for example ids a and b give ["a","b"] and
        // an empty list gives "[]".
        JSONArray jsonArray = new JSONArray();
        for (String str : activeSpeaker) {
            jsonArray.put(str);
        }
        sendMessageToUnityPlayer("active_speaker", jsonArray.toString());
    }

}
