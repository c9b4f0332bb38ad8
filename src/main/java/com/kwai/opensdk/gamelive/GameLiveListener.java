/*
 * Callbacks of one live session, given by the game: start success, start failure with a code,
 * live end, live messages and statistics; the getters let the game supply frames and views for
 * view capture and its location.
 */
package com.kwai.opensdk.gamelive;

import android.opengl.GLSurfaceView;
import android.view.View;

import com.kwai.opensdk.gamelive.data.BufferData;
import com.kwai.opensdk.gamelive.data.Location;
import com.kwai.opensdk.gamelive.data.QLiveDataBundle;
import com.kwai.opensdk.gamelive.data.SurfaceViewAndRanderHandler;

public interface GameLiveListener {

    void onLiveStartSuccess();

    void onLiveStartFail(String errorCode, String errorMsg);

    void onLiveEnd(String reason);

    boolean onReciveLiveMsg(QLiveDataBundle bundle);

    void onStatisticsEvent(String eventId, String table);

    void showTipDialog(String title, String msg);

    BufferData getFrameBufferData();

    GLSurfaceView getGLSurfaceView();

    Location getLocation();

    SurfaceViewAndRanderHandler getSurfaceViewAndRanderHandler();

    View getViewRootWithoutSurfaceView();
}
