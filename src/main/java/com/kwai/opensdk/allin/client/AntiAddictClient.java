/*
 * Anti-addiction for minors: the sign-in answer says whether the user is an adult and how many
 * minutes of play are left today. The game's delegate hears each update; when a minor's time is
 * up the user is logged out (forceLogout), waiting while the delegate says a round is being
 * played.
 */
package com.kwai.opensdk.allin.client;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.utils.ThreadUtil;

public class AntiAddictClient {

    private static final long GAMING_RECHECK_MILLIS = 60 * 1000L;
    private static AllInAntiAddictDelegate sDelegate;
    private static AddictionInfo sInfo;

    private static final Runnable TIME_UP = new Runnable() {
        @Override
        public void run() {
            AllInAntiAddictDelegate delegate = sDelegate;
            if (delegate == null) {
                return;
            }
            if (delegate.isGaming()) {
                ThreadUtil.executeUIDelay(this, GAMING_RECHECK_MILLIS);
                return;
            }
            delegate.forceLogout();
            AllInSDKClient.logoff(null);
        }
    };

    public static void setupAntiAddictDelegate(AllInAntiAddictDelegate delegate) {
        sDelegate = delegate;
    }

    public static AddictionInfo getAddictionInfo() {
        return sInfo;
    }

    /** The signed-in user's state arrived (main thread). */
    public static void onAddictionInfo(AddictionInfo info) {
        sInfo = info;
        ThreadUtil.removeUI(TIME_UP);
        if (sDelegate != null) {
            sDelegate.didAddictInfoUpdate(info);
        }
        if (!info.isAdult() && info.getLeftMinutes() >= 0) {
            ThreadUtil.executeUIDelay(TIME_UP, info.getLeftMinutes() * 60 * 1000L);
        }
    }

    /** The user logged out: no limit runs any more. */
    public static void onLogout() {
        sInfo = null;
        ThreadUtil.removeUI(TIME_UP);
    }
}
