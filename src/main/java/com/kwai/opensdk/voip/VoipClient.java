/*
 * Plugin that joins an IM signalling link with the RTC voice room kept by KSRtcKitManager.
 * Lifecycle hooks decide when init runs. onAppCreate stores the application context and starts
 * init only if privacy is already agreed, and onConfigSync or onPrivacyAgree start it later; the
 * isInit flag makes repeated calls harmless. connect decodes the game's token, records the user id
 * and IM app id, and logs in, and enterRoom refuses to proceed until that app id is positive. The
 * mic, speaker and volume methods are thin pass-throughs to the RTC manager.
 */
package com.kwai.opensdk.voip;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.kwai.chat.sdk.client.KwaiLinkEventListener;
import com.kwai.chat.sdk.client.SendAvailableStateChangeListener;
import com.kwai.chat.sdk.signal.IMClientAppInfo;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ResUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.voip.arya.GameKitConfig;
import com.kwai.opensdk.voip.arya.KSRtcKitManager;
import com.kwai.opensdk.voip.link.KwaiGameLinkSignalConfig;
import com.kwai.opensdk.voip.model.CallBackProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoipClient extends TaskDespatchManager.Task implements IPlugin {

    private static final String TAG = "VoipClient";
    /**
     * Set by connect. While it is empty or null the foreground listener stays silent, and
     * ReportHelp sends a null user id.
     */
    private String loginUserId;
    /**
     * Written and read only inside the UI-thread runnable of init, so repeated calls collapse to
     * one initialisation.
     */
    private boolean isInit;
    private Context mContext;
    private KwaiLinkEventListener mLinkEventListener;
    /**
     * The caller's listener from connect; the internal listener below forwards to it before
     * reporting.
     */
    private SendAvailableStateChangeListener mCustemChangeListener;

    public VoipClient() {
        AppForegroundStatusManager.getInstance().registerForegroundChangeListener(new AppForegroundStatusManager.AppForegroundChangeListener() {
            @Override
            public void onForegroundChanged(boolean isFrontground, int alivePageCount, long processLaunchTime, Activity activity) {
                // Before connect there is no logged-in user, so foreground changes are not
                // forwarded to the signal manager.
                if (TextUtils.isEmpty(loginUserId)) {
                    return;
                }
                KwaiSignalManager.getInstance().setAppForegroundStatus(isFrontground);
            }
        });
        // Registers this object with TaskDespatchManager as soon as it is built.
        TaskDespatchManager.registerTask(this);
    }

    public static VoipClient getInstance() {
        // Resolved through PluginsManager, so ReportHelp and callers share whatever instance it
        // holds for this class.
        return PluginsManager.getInstance().getPluginInstance(VoipClient.class);
    }

    /**
     * Passed to login in connect. Result "1" means available and "2" means not; the link events in
     * connect report "3" under the same event name.
     */
    private SendAvailableStateChangeListener sendAvailableStateChangeListener = new SendAvailableStateChangeListener() {
        @Override
        public void onSendAvailableStateChanged(boolean isSendAvailable) {
            if (mCustemChangeListener != null) {
                mCustemChangeListener.onSendAvailableStateChanged(isSendAvailable);
            }
            Map<String, String> params = new HashMap<>();
            params.put("login_user_id", loginUserId);
            params.put("link_appid", DataUtil.getIMAppId() + "");
            params.put("result", isSendAvailable ? "1" : "2");
            SDKReport.report("allin_sdk_link", params);
        }
    };


    /**
     * 进入语音房间
     *
     * @param param        连接参数
     * @param joinCallBack 连接回调
     */
    public void enterRoom(VoipParam param, ICallBack joinCallBack) {

        // Reported before any check, so rejected attempts are counted too.
        ReportHelp.reportCall(param);

        // From here on, every error path and the RTC manager receive the proxy, which also holds
        // param.
        joinCallBack = new CallBackProxy(param, joinCallBack);
        // Error 8001 covers a missing param or an empty room id.
        if (param == null || TextUtils.isEmpty(param.getRoomId())) {
            Flog.w(TAG, " enterRoom cancel , param is null or roomid is null");
            joinCallBack.onEnterRoomError(8001, "param error");
            return;
        }

        // Plugins 4, 12 and 13 are checked in that order, and the first one present and running
        // shows a short toast and fails with 8003. ResUtil.getString returns a resource id, which
        // both Toast and Resources.getString resolve to text.
        if (PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_LIVE) != null &&
                PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_LIVE).isRuning()) {
            Toast.makeText(GlobalData.getContext(), ResUtil.getString(GlobalData.getContext(), "user_live_running"), Toast
                    .LENGTH_SHORT).show();
            joinCallBack.onEnterRoomError(8003,
                    GlobalData.getContext().getResources().getString(ResUtil.getString(GlobalData.getContext(), "user_live_running")));
            return;
        }

        if (PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_SCREEN_RECORD) != null &&
                PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_SCREEN_RECORD).isRuning()) {
            Toast.makeText(GlobalData.getContext(), ResUtil.getString(GlobalData.getContext(), "user_videorecord_running"), Toast
                    .LENGTH_SHORT).show();
            joinCallBack.onEnterRoomError(8003,
                    GlobalData.getContext().getResources().getString(ResUtil.getString(GlobalData.getContext(), "user_videorecord_running")));
            return;
        }

        if (PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_VIDEO_RECORD) != null &&
                PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_VIDEO_RECORD).isRuning()) {
            Toast.makeText(GlobalData.getContext(), ResUtil.getString(GlobalData.getContext(), "user_videorecord_running"), Toast
                    .LENGTH_SHORT).show();
            joinCallBack.onEnterRoomError(8003,
                    GlobalData.getContext().getResources().getString(ResUtil.getString(GlobalData.getContext(), "user_videorecord_running")));
            return;
        }
        // The IM app id is set only by connect from the token, so a value of 0 or less means
        // connect has not succeeded. In that case error 8002 is sent and, if connect stored a link
        // listener, that listener is asked for a service token.
        if (DataUtil.getIMAppId() <= 0) {
            joinCallBack.onEnterRoomError(8002, " you have no set  game im token");
            if (mLinkEventListener != null) {
                mLinkEventListener.onLinkEventGetServiceToken();
            }
            return;
        }
        // All checks passed; the RTC manager handles the join and the enter result.
        KSRtcKitManager.getInstance().enterRoom(param, joinCallBack);
    }

    /**
     * 打开说话
     */
    public void openMic() {
        // openMic passes false and closeMic passes true to the same call, and the speaker pair
        // follows the same pattern.
        KSRtcKitManager.getInstance().openOrCloseMic(false);
    }

    /**
     * 打开个人的扬声器
     */
    public void openSpeaker() {
        KSRtcKitManager.getInstance().openOrCloseSpeaker(false);
    }

    /**
     * 关闭个人的说话
     */
    public void closeMic() {
        KSRtcKitManager.getInstance().openOrCloseMic(true);
    }

    /**
     * 关闭个人的扬声器
     */
    public void closeSpeaker() {
        KSRtcKitManager.getInstance().openOrCloseSpeaker(true);
    }

    /**
     * 获取用户的说话音量
     */
    public int getMicVolume(String userID) {
        return KSRtcKitManager.getInstance().getVolume(userID);
    }

    /**
     * 获取自己说话状态
     */
    public boolean isMicOpened() {
        return KSRtcKitManager.getInstance().isMicOpened();
    }

    /**
     * 获取自己扬声器状态
     */
    public boolean isSpeakerOpened() {
        return KSRtcKitManager.getInstance().isSpeakerOpened();
    }

    /**
     * 返回用户是否正在说话
     */
    public boolean isActiveSpeaker(String zuid) {
        return KSRtcKitManager.getInstance().hasAudio(zuid);
    }

    /**
     * 返回活跃发言人列表
     */
    public List<String> getActiveSpeaker() {
        return KSRtcKitManager.getInstance().getActiveSpeaker();
    }


    /**
     * 播放音效
     */
    private void playSoundEffect(String path) {
        KSRtcKitManager.getInstance().playSoundEffect(path);
    }

    /**
     * 停止播放音效
     */
    private void stopSoundEffect() {
        KSRtcKitManager.getInstance().stopSoundEffect();
    }


    /**
     * 退出语音房间
     */
    public void exitRoom() {
        KSRtcKitManager.getInstance().exitRoom();
    }

    /**
     * 初始化
     *
     * @param isTestEnvironment true为测试环境,false为线上环境
     */
    public void init(final Context context, final boolean isTestEnvironment) {
        // Runs on the UI thread, so the isInit check and set happen on one thread even when
        // onAppCreate, onConfigSync and onPrivacyAgree all call init.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isInit) {
                        Flog.d(TAG, "init repeat......");
                        return;
                    }
                    // Set before the work below, so a later failure is only printed, and any
                    // further call returns at the check above instead of retrying.
                    isInit = true;
                    IMClientAppInfo.Builder appInfoBuilder = new IMClientAppInfo.Builder();

                    // Country comes first: a device on Locale.US gives "US_en".
                    appInfoBuilder.setLocale(
                            Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage());
                    // The package name fills both the app name and the package name.
                    appInfoBuilder.setAppName(context.getPackageName());
                    appInfoBuilder.setAppPackageName(context.getPackageName());
                    appInfoBuilder.setAppReleaseChannel(AllInSDKClient.getChannel());
                    appInfoBuilder.setAppVersionCode(DataUtil.getAppVersionCode());
                    appInfoBuilder.setAppVersionName(DataUtil.getAppVersionName());
                    appInfoBuilder.setDeviceId(DataUtil.getDeviceId());
                    appInfoBuilder.setLinkLogFileDir(DataUtil.getSDKLogDir(context).getAbsolutePath());
                    appInfoBuilder.setEnableCrashTracing(true);
                    appInfoBuilder.setEnableLinkLog(true);
                    IMClientAppInfo info = appInfoBuilder.build();
                    KwaiSignalManager.getInstance().init(context, info, isTestEnvironment);
                    // Applied to info after KwaiSignalManager.init has already been given it; the
                    // id comes from DataUtil, which connect fills.
                    info.setAppId(DataUtil.getIMAppId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 连接im
     */
    public void connect(final String loginUserId, String gameImTokenBase64, final KwaiLinkEventListener linkEventListener, SendAvailableStateChangeListener sendAvaiableStateChangeListener) {
        // A missing token or user id returns with no callback and no report.
        if (TextUtils.isEmpty(gameImTokenBase64) || TextUtils.isEmpty(loginUserId)) {
            return;
        }
        // The token is Base64 of a JSON object, decoded with the platform default charset.
        // Malformed Base64 makes decode throw IllegalArgumentException, which the JSONException
        // handler below does not catch.
        String login_info = new String(Base64.decode(gameImTokenBase64.getBytes(), android.util.Base64.DEFAULT));
        if (TextUtils.isEmpty(login_info)) {
            return;
        }
        JSONObject login_infoJson = null;
        try {
            login_infoJson = new JSONObject(login_info);
            // The JSON is parsed before any field is written, so a JSONException leaves the
            // previous user id and listeners in place.
            final KwaiGameLinkSignalConfig kwaiSignalToken = new KwaiGameLinkSignalConfig(login_infoJson);
            this.loginUserId = loginUserId;
            // enterRoom checks this id against zero, and the link reports send it as link_appid.
            DataUtil.setIMAppId(kwaiSignalToken.getLinkId());
            GameKitConfig.initLog(kwaiSignalToken.getSid(), GlobalData.getContext());
            mCustemChangeListener = sendAvaiableStateChangeListener;
            mLinkEventListener = linkEventListener;
            // Each link event goes to the caller's listener if one was given, then is reported
            // with result "3". report() uses the loginUserId parameter captured from connect.
            KwaiSignalManager.getInstance().setKwaiLinkEventListener(new KwaiLinkEventListener() {
                @Override
                public void onLinkEventGetServiceToken() {

                    if (linkEventListener != null) {
                        linkEventListener.onLinkEventGetServiceToken();
                    }
                    report();
                }

                @Override
                public void onLinkEventInvalidServiceToken() {
                    if (linkEventListener != null) {
                        linkEventListener.onLinkEventInvalidServiceToken();
                    }
                    report();
                }

                @Override
                public void onLinkEventRelogin(int howManyCount, String message) {
                    if (linkEventListener != null) {
                        linkEventListener.onLinkEventRelogin(howManyCount, message);
                    }
                    report();

                }

                private void report() {
                    Map<String, String> params = new HashMap<>();
                    params.put("login_user_id", loginUserId);
                    params.put("link_appid", DataUtil.getIMAppId() + "");
                    params.put("result", "3");
                    SDKReport.report("allin_sdk_link", params);
                }
            });
            // The internal state listener is passed here rather than the caller's, so every state
            // change is reported before it reaches the caller.
            KwaiSignalManager.getInstance().login(loginUserId, kwaiSignalToken.getToken(), kwaiSignalToken.getSecurity(), false, sendAvailableStateChangeListener);
            // If the link is already available, the listener is fired by hand so that the caller
            // and the report see true now.
            if (KwaiSignalManager.getInstance().isSendAvailableState()) {
                sendAvailableStateChangeListener.onSendAvailableStateChanged(true);
            }
        } catch (JSONException e) {
            Flog.e(TAG, "connect error " + e.getMessage());
        }
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    @Override
    public void onInitWithActivity() {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to the RTC manager.
        KSRtcKitManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onAppCreate(Application application) {
        // Kept for onConfigSync and onPrivacyAgree, which start init with it, so they depend on
        // onAppCreate having run first.
        mContext = application;
        if (PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            init(application, KwaiGameConstant.isUserTest);
        }
    }

    @Override
    public void onConfigSync() {
        // Starts init only when no privacy dialog is due; otherwise init waits for onPrivacyAgree.
        if (!ConfigTask.isShowPrivacyDialog()) {
            init(mContext, KwaiGameConstant.isUserTest);
        }
    }

    @Override
    public void onPrivacyAgree() {
        init(mContext, KwaiGameConstant.isUserTest);
    }

    @Override
    public boolean isRuning() {
        // Reports the RTC manager's running state, which is the same isRuning check that enterRoom
        // applies to other plugins.
        return KSRtcKitManager.getInstance().isRuning();
    }


}
