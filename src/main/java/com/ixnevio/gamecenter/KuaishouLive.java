/*
 * Bridges the game to the GameLive streaming SDK: the public methods forward start, stop, pause,
 * resume and microphone commands to the SDK singleton, and the SDK reports back through
 * gameLiveListener. Only the three lifecycle callbacks reach the game, each through
 * sendMessageToUnityPlayer under a fixed message name. startLive and resumeLive both pass the same
 * listener instance, so outcomes after a resume arrive through the same path.
 */
package com.ixnevio.gamecenter;

import android.opengl.GLSurfaceView;
import android.view.View;

import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.GameLiveListener;
import com.kwai.opensdk.gamelive.data.BufferData;
import com.kwai.opensdk.gamelive.data.Location;
import com.kwai.opensdk.gamelive.data.QLiveDataBundle;
import com.kwai.opensdk.gamelive.data.SurfaceViewAndRanderHandler;
import com.ixnevio.gamecenter.utl.YKLog;

public class KuaishouLive extends BaseMainActivity{

    /**
     * Builds a new instance on every call, so callers share no instance state; the listener field
     * is recreated each time.
     */
    public static KuaishouLive getInstance() {
        return new KuaishouLive();
    }

    /**
     * Every getter hands null to the SDK, and onReciveLiveMsg returns false.
     */
    GameLiveListener gameLiveListener = new GameLiveListener() {

        @Override
        public BufferData getFrameBufferData() {
            return null;
        }

        @Override
        public GLSurfaceView getGLSurfaceView() {
            return null;
        }

        @Override
        public Location getLocation() {
            return null;
        }

        @Override
        public SurfaceViewAndRanderHandler getSurfaceViewAndRanderHandler() {
            return null;
        }

        @Override
        public View getViewRootWithoutSurfaceView() {
            return null;
        }

        @Override
        public void onLiveEnd(String reason) {
            YKLog.getInstance().ykLog("onLiveEnd");
            // The end reason is passed on unchanged as the payload of "liveEnd".
            sendMessageToUnityPlayer("liveEnd", reason);
        }

        @Override
        public void onLiveStartFail(String errorCode, String errorMsg) {
            YKLog.getInstance().ykLog("onLiveStartFail 直播失败 s:" + errorCode + " s1:" + errorMsg);
            // Only the error code reaches the game; the message appears only in the log.
            sendMessageToUnityPlayer("liveStartFail", errorCode);
        }

        @Override
        public void onLiveStartSuccess() {
            YKLog.getInstance().ykLog("onLiveStartSuccess 直播成功");
            sendMessageToUnityPlayer("liveStartSuccess", "");
        }

        @Override
        public boolean onReciveLiveMsg(QLiveDataBundle qLiveDataBundle) {
            return false;
        }

        @Override
        public void onStatisticsEvent(String eventId, String table) {

        }

        @Override
        public void showTipDialog(String title, String msg) {

        }
    };

    public void startLive() {
        // The true flag is passed through to the SDK as given.
        GameLive.getInstance().startLive(baseMainActivity, true, gameLiveListener);
    }

    public void stopLive() {
        GameLive.getInstance().stopLive();
    }

    public void pauseLive() {
        GameLive.getInstance().pauseLive();
    }

    public void openMicrophone() {
        GameLive.getInstance().openMicrophone();
    }

    public void closeMicrophone() {
        GameLive.getInstance().closeMicrophone();
    }

    public void resumeLive() {
        // Passes the same listener as startLive, so callbacks after a resume keep using the
        // message names above.
        GameLive.getInstance().resumeLive(gameLiveListener);
    }
}
