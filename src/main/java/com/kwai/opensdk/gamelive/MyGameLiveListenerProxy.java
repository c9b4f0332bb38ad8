/*
 * The one listener GameLive hands out: it forwards every callback to the listener of the current
 * session, reports start results to statistics, and lets face recognition take over a start
 * failure it has claimed (see KwaiFaceRecognitionManager), which answers later through
 * liveErrorCallback.
 */
package com.kwai.opensdk.gamelive;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.View;

import com.kwai.common.internal.report.Statics;
import com.kwai.opensdk.gamelive.data.BufferData;
import com.kwai.opensdk.gamelive.data.Location;
import com.kwai.opensdk.gamelive.data.QLiveDataBundle;
import com.kwai.opensdk.gamelive.data.SurfaceViewAndRanderHandler;
import com.kwai.opensdk.gamelive.facerecognition.KwaiFaceRecognitionManager;

import java.util.HashMap;

public class MyGameLiveListenerProxy implements GameLiveListener {
    private GameLiveListener mListener;
    /** When the user last asked to start, for the start-cost statistic. */
    private long mClickTime;

    public void setGameLiveListener(GameLiveListener listener) {
        mListener = listener;
    }

    public void onUserClickLiveStart() {
        mClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onLiveStartSuccess() {
        HashMap<String, String> props = new HashMap<>();
        props.put("cost", String.valueOf(SystemClock.elapsedRealtime() - mClickTime));
        Statics.logAllinLiveEvent("allin_sdk_live_success", props);
        if (mListener != null) {
            mListener.onLiveStartSuccess();
        }
    }

    @Override
    public void onLiveStartFail(String errorCode, String errorMsg) {
        if (KwaiFaceRecognitionManager.getInstance().isProxyLiveStartFailCallback()) {
            KwaiFaceRecognitionManager.getInstance().onLiveStartFail(errorCode, errorMsg, this);
            return;
        }
        liveErrorCallback(errorCode, errorMsg, true);
    }

    /**
     * Hands a start failure to the session's listener; report is false when the failure was
     * already logged (a reminder dialog logs its own event).
     */
    public void liveErrorCallback(String errorCode, String errorMsg, boolean report) {
        if (report) {
            HashMap<String, String> props = new HashMap<>();
            props.put("code", String.valueOf(errorCode));
            Statics.logAllinLiveEvent("allin_sdk_live_failure", props);
        }
        if (mListener != null) {
            mListener.onLiveStartFail(errorCode, errorMsg);
        }
    }

    @Override
    public void onLiveEnd(String reason) {
        if (mListener != null) {
            mListener.onLiveEnd(reason);
        }
    }

    @Override
    public boolean onReciveLiveMsg(QLiveDataBundle bundle) {
        return mListener != null && mListener.onReciveLiveMsg(bundle);
    }

    @Override
    public void onStatisticsEvent(String eventId, String table) {
        if (mListener != null) {
            mListener.onStatisticsEvent(eventId, table);
        }
    }

    @Override
    public void showTipDialog(String title, String msg) {
        if (mListener != null) {
            mListener.showTipDialog(title, msg);
        }
    }

    @Override
    public BufferData getFrameBufferData() {
        return mListener == null ? null : mListener.getFrameBufferData();
    }

    @Override
    public GLSurfaceView getGLSurfaceView() {
        return mListener == null ? null : mListener.getGLSurfaceView();
    }

    @Override
    public Location getLocation() {
        return mListener == null ? null : mListener.getLocation();
    }

    @Override
    public SurfaceViewAndRanderHandler getSurfaceViewAndRanderHandler() {
        return mListener == null ? null : mListener.getSurfaceViewAndRanderHandler();
    }

    @Override
    public View getViewRootWithoutSurfaceView() {
        return mListener == null ? null : mListener.getViewRootWithoutSurfaceView();
    }
}
