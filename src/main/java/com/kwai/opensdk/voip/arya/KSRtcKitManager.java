/*
 * The voice room over the Arya RTC engine, one room at a time. enterRoom makes an engine, sets
 * its microphone and speaker from the auto-open flags and joins the room as VoipClient's login
 * user; the engine's answer either stores the room's channel id (the "zt" room id of the reports)
 * and reports success to the stored callback, or reports the engine's error. exitRoom leaves,
 * frees the engine and tells the same callback. The mic and speaker calls take "close" (true
 * closes). While in the room the engine's observer keeps each member's volume and the speaking
 * members, and a change of speakers is passed on as onSpeakerChange. Callbacks run on the main
 * thread. Outside a room the queries answer 0, false and an empty list.
 */
package com.kwai.opensdk.voip.arya;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.voip.ICallBack;
import com.kwai.opensdk.voip.VoipClient;
import com.kwai.opensdk.voip.VoipParam;
import com.kwai.video.arya.Arya;
import com.kwai.video.arya.AryaManager;
import com.kwai.video.arya.observers.AryaCallObserver;
import com.kwai.video.arya.observers.AryaQosObserver;
import com.kwai.video.arya.observers.AryaResultObserver;
import com.kwai.video.arya.observers.AryaRoomObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class KSRtcKitManager {
    private static final String TAG = "KSRtcKitManager";
    private static final KSRtcKitManager INSTANCE = new KSRtcKitManager();

    /** Non-null from enterRoom until exitRoom or a failed join. */
    private volatile Arya arya;
    private ICallBack callBack;
    private String ztRoomId;
    private boolean micOpened;
    private boolean speakerOpened;
    private volatile Map<String, Integer> volumes = Collections.emptyMap();
    private volatile List<String> activeSpeakers = Collections.emptyList();

    public static KSRtcKitManager getInstance() {
        return INSTANCE;
    }

    public void enterRoom(VoipParam param, ICallBack joinCallBack) {
        if (arya != null) {
            // One room at a time: the previous room is left and its caller told.
            exitRoom();
        }
        Context context = GlobalData.getContext();
        final Arya engine = AryaManager.getInstance().createArya(context);
        Arya.AryaConfig config = new Arya.AryaConfig();
        config.appName = context.getPackageName();
        config.appVersion = DataUtil.getAppVersionName();
        engine.init(config, callObserver, qosObserver);
        arya = engine;
        callBack = joinCallBack;
        openOrCloseMic(!param.isAutoOpenMic());
        openOrCloseSpeaker(!param.isAutoOpenSpeaker());
        Flog.d(TAG, "enterRoom " + param.getRoomId());
        engine.joinRoom(param.getRoomId(), VoipClient.getInstance().getLoginUserId(), new AryaResultObserver() {
            @Override
            public void onResult(final int errCode, final String errMsg) {
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        onJoined(engine, errCode, errMsg);
                    }
                });
            }
        }, roomObserver(engine));
    }

    private void onJoined(Arya engine, int errCode, String channelId) {
        if (engine != arya) {
            // Left before the engine answered.
            return;
        }
        ICallBack joined = callBack;
        if (errCode != 0) {
            Flog.w(TAG, "join failed " + errCode + " " + channelId);
            release();
            joined.onEnterRoomError(errCode, channelId);
            return;
        }
        ztRoomId = channelId;
        joined.onEnterRoomSuccess();
    }

    private AryaRoomObserver roomObserver(final Arya engine) {
        return new AryaRoomObserver() {
            @Override
            public void onAudioVolumes(Map<String, Integer> levels) {
                if (engine == arya) {
                    volumes = levels;
                }
            }

            @Override
            public void onActiveSpeakersChanged(final List<String> speakers) {
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        if (engine == arya && ztRoomId != null) {
                            activeSpeakers = speakers;
                            callBack.onSpeakerChange();
                        }
                    }
                });
            }
        };
    }

    public void exitRoom() {
        Arya engine = arya;
        if (engine == null) {
            return;
        }
        engine.leaveRoom();
        ICallBack left = callBack;
        // Told before the state is cleared, so the exit report still carries the zt room id.
        left.onExitRoom();
        release();
    }

    private void release() {
        AryaManager.getInstance().destroyArya(arya);
        arya = null;
        callBack = null;
        ztRoomId = null;
        volumes = Collections.emptyMap();
        activeSpeakers = Collections.emptyList();
    }

    public void openOrCloseMic(boolean close) {
        micOpened = !close;
        if (arya != null) {
            arya.setMuteMicrophone(close ? 1 : 0);
        }
    }

    public void openOrCloseSpeaker(boolean close) {
        speakerOpened = !close;
        if (arya != null) {
            arya.setMuteSpeaker(close ? 1 : 0);
        }
    }

    public boolean isMicOpened() {
        return micOpened;
    }

    public boolean isSpeakerOpened() {
        return speakerOpened;
    }

    public int getVolume(String userId) {
        Integer volume = volumes.get(userId);
        return volume == null ? 0 : volume;
    }

    public boolean hasAudio(String userId) {
        return activeSpeakers.contains(userId);
    }

    public List<String> getActiveSpeaker() {
        return new ArrayList<>(activeSpeakers);
    }

    public void playSoundEffect(String path) {
        if (arya != null) {
            arya.startSoundEffect(path);
        }
    }

    public void stopSoundEffect() {
        if (arya != null) {
            arya.stopSoundEffect();
        }
    }

    public String getCurrentZtRoomId() {
        return ztRoomId;
    }

    public boolean isRuning() {
        return arya != null;
    }

    /**
     * The microphone can't be captured until RECORD_AUDIO is granted; once the host's request is
     * granted an open mic is opened again.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.RECORD_AUDIO.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED
                    && micOpened && arya != null) {
                arya.setMuteMicrophone(0);
            }
        }
    }

    private final AryaCallObserver callObserver = new AryaCallObserver() {
        @Override
        public void onNotify(String userId, int code) {
            Flog.d(TAG, "member " + userId + (code == Arya.NOTIFY_MEMBER_JOINED ? " joined" : " left"));
        }

        @Override
        public void onMediaServerInfo(String channelId, String server, int port, boolean isRelay) {
            Flog.d(TAG, "media server " + server + ":" + port + " for " + channelId);
        }
    };

    private final AryaQosObserver qosObserver = new AryaQosObserver() {
        @Override
        public void onQosEventUpdated(int type, String json) {
            Flog.d(TAG, "qos " + type + " " + json);
        }
    };
}
