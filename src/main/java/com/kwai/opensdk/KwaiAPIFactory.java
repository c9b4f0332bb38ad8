/*
 * The live SDK's entry: init keeps the app id, the flags and the modules' GlobalConfigListener;
 * it holds the game's go-live and watch-live listeners and the screen waiting for a live
 * authorization; validateApp tells whether the maker's app is there to authorize; onLogoff drops
 * the live authorizations of an account that was deleted; statistics go to the modules' listener.
 */
package com.kwai.opensdk;

import android.content.Context;

import com.kwai.common.GlobalConfigListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.live.LiveTokenManger;
import com.kwai.common.utils.PackageUtil;
import com.kwai.opensdk.kwaigame.client.live.ILiveHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class KwaiAPIFactory {

    private static final String TAG = "KwaiAPIFactory";

    private static Context sContext;
    private static String sAppId;
    private static boolean sTouristAllow;
    private static boolean sAccountSwitch;
    private static GlobalConfigListener sConfigListener;
    private static ILiveHandler sLiveHandler;
    private static final List<ILiveListener> sLiveListeners = new CopyOnWriteArrayList<>();
    private static final List<IWatchLiveListener> sWatchListeners = new CopyOnWriteArrayList<>();

    public static void init(Context context, String appId, boolean touristAllow, boolean debug, boolean accountSwitch,
                            GlobalConfigListener listener) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppId = appId;
        sTouristAllow = touristAllow;
        sAccountSwitch = accountSwitch;
        sConfigListener = listener;
        KwaiGameConstant.DEBUG |= debug;
        Flog.d(TAG, "init appId=" + appId);
    }

    public static String getAppId() {
        return sAppId;
    }

    public static boolean isTouristAllow() {
        return sTouristAllow;
    }

    public static boolean isAccountSwitch() {
        return sAccountSwitch;
    }

    public static GlobalConfigListener getGlobalConfigListener() {
        return sConfigListener;
    }

    /** Whether the maker's app is installed to authorize the game. */
    public static boolean validateApp() {
        return sContext != null && PackageUtil.isKwaiAppInstalled(sContext);
    }

    public static void registerLiveListener(ILiveListener listener) {
        if (listener != null && !sLiveListeners.contains(listener)) {
            sLiveListeners.add(listener);
        }
    }

    public static void unRegisterLiveListener(ILiveListener listener) {
        sLiveListeners.remove(listener);
    }

    public static void registerWatchLiveListener(IWatchLiveListener listener) {
        if (listener != null && !sWatchListeners.contains(listener)) {
            sWatchListeners.add(listener);
        }
    }

    public static void unRegisterWatchLiveListener(IWatchLiveListener listener) {
        sWatchListeners.remove(listener);
    }

    public static List<ILiveListener> getClientLiveListenerList() {
        return sLiveListeners;
    }

    public static List<IWatchLiveListener> getClientWatchListenerList() {
        return sWatchListeners;
    }

    public static void setLiveHandler(ILiveHandler handler) {
        sLiveHandler = handler;
    }

    public static ILiveHandler getLiveHandler() {
        return sLiveHandler;
    }

    /** The account was deleted: its live authorizations are dropped. */
    public static void onLogoff() {
        LiveTokenManger.getInstance().clear();
        onStatistics("allin_sdk_live_logoff", null);
    }

    public static void onStatistics(String eventName, Map<String, String> params) {
        if (sConfigListener != null) {
            sConfigListener.onStatistics(eventName, params);
        } else {
            SDKReport.report(eventName, params);
        }
    }
}
