/*
 * A game running inside the host game (a "parasitic" game) has its own app id, game id and live
 * identity while it runs. The getters give the running sub-game's values, or the host game's own
 * ones when no sub-game runs.
 */
package com.kwai.opensdk;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

public class MultiGame {

    private static final MultiGame INSTANCE = new MultiGame();

    private String mAppId;
    private String mGameId;
    private int mLiveId;
    private String mLiveAppName;

    public static MultiGame getInstance() {
        return INSTANCE;
    }

    private MultiGame() {
    }

    public synchronized void enterParasiticGame(String appId, String gameId, int liveId, String liveAppName) {
        mAppId = appId;
        mGameId = gameId;
        mLiveId = liveId;
        mLiveAppName = liveAppName;
    }

    public synchronized void exitParasiticGame() {
        mAppId = null;
        mGameId = null;
        mLiveId = 0;
        mLiveAppName = null;
    }

    public synchronized boolean isInParasiticGame() {
        return mAppId != null;
    }

    public synchronized String getCurrentParasiticAppId() {
        return isInParasiticGame() ? mAppId : DataUtil.getAppId();
    }

    public synchronized String getCurrentParasiticGameId() {
        return isInParasiticGame() ? mGameId : AllInSDKClient.getGameId();
    }

    public synchronized int getCurrentParasiticLiveId() {
        return isInParasiticGame() ? mLiveId : CommonConfig.getInstance().getLiveId();
    }

    public synchronized String getCurrentParasiticLiveAppName() {
        return isInParasiticGame() ? mLiveAppName : CommonConfig.getInstance().getLiveAppName();
    }
}
