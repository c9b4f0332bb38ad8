/*
 * Stand-in for the KwaiLink IM signalling SDK (com.kwai.chat.sdk.signal; its link service and
 * the maker's link server aren't available). It keeps the link state in process: init stores the
 * app's client info (VoipClient runs it only once privacy is agreed); login, on the link's own
 * thread, checks the user id, service token and security it was given: with an initialised link
 * and all three present the link becomes send-available; otherwise it stays unavailable and an
 * empty service token is also reported as invalid to the link event listener. Either way the
 * login's listener hears the state.
 */
package com.kwai.chat.sdk.signal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.chat.sdk.client.KwaiLinkEventListener;
import com.kwai.chat.sdk.client.SendAvailableStateChangeListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KwaiSignalManager {
    private static final String TAG = "KwaiSignalManager";
    /** Connect states reported to the link service's clients. */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 2;
    private static final KwaiSignalManager INSTANCE = new KwaiSignalManager();

    private final ExecutorService linkThread = Executors.newSingleThreadExecutor();
    private volatile IMClientAppInfo appInfo;
    private volatile boolean sendAvailable;
    private volatile boolean foreground = true;
    private KwaiLinkEventListener linkEventListener;

    public static KwaiSignalManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IMClientAppInfo info, boolean isTestEnvironment) {
        appInfo = info;
        Log.i(TAG, "init " + (isTestEnvironment ? "test" : "online") + " link for " + info);
    }

    public boolean isInited() {
        return appInfo != null;
    }

    public void setAppForegroundStatus(boolean isForeground) {
        foreground = isForeground;
        Log.i(TAG, "app " + (isForeground ? "foreground" : "background"));
    }

    public void setKwaiLinkEventListener(KwaiLinkEventListener listener) {
        linkEventListener = listener;
    }

    public void login(final String userId, final String serviceToken, final String security, final boolean anonymous,
                      final SendAvailableStateChangeListener listener) {
        linkThread.execute(new Runnable() {
            @Override
            public void run() {
                boolean tokenOk = anonymous || (!TextUtils.isEmpty(serviceToken) && !TextUtils.isEmpty(security));
                sendAvailable = isInited() && !TextUtils.isEmpty(userId) && tokenOk;
                Log.i(TAG, "login " + userId + " (app " + (isInited() ? appInfo.getAppId() : 0) + ", "
                        + (foreground ? "foreground" : "background") + "): " + (sendAvailable ? "available" : "unavailable"));
                if (!tokenOk && linkEventListener != null) {
                    linkEventListener.onLinkEventInvalidServiceToken();
                }
                if (listener != null) {
                    listener.onSendAvailableStateChanged(sendAvailable);
                }
            }
        });
    }

    public boolean isSendAvailableState() {
        return sendAvailable;
    }

    public int getConnectState() {
        return sendAvailable ? STATE_CONNECTED : STATE_DISCONNECTED;
    }
}
