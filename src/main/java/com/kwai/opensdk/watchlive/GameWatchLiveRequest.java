/*
 * Starts watching a game live stream. execute checks the game id, token and activity on a
 * background thread, then asks LiveTokenManger for live info. A result code of 1 goes straight to
 * the registered watch listeners, and any other result opens a KwaiLiveView inside a
 * FrameViewContainer on the UI thread. Listener callbacks are always posted to the main looper,
 * one post per listener.
 */
package com.kwai.opensdk.watchlive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.live.LiveTokenManger;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.client.live.KwaiLiveView;

import java.util.List;

public class GameWatchLiveRequest extends CoreRequest {
    private static final String TAG = GameWatchLiveRequest.class.getSimpleName();

    private String gameId;
    private String gameToken;

    public GameWatchLiveRequest(String gameId, String gameToken) {
        this.gameId = gameId;
        this.gameToken = gameToken;

    }

    @Override
    public boolean execute(final Activity activity) {
        // The work runs off the caller's thread, so the true returned below only means the request
        // was queued; outcomes arrive through the listeners.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The id and token are checked before the activity, so an empty token reports 1010
                // even when the activity is also finishing.
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
                    callLiveError(1010, " gameToken is null");
                    return;
                }
                if (activity == null || activity.isFinishing()) {
                    callLiveError(1012, "activity is finish or is null");
                    return;
                }
                requestLiveToken(activity);
            }
        });

        return true;
    }

    private void requestLiveToken(final Activity activity) {
        LiveInfo liveInfo = LiveTokenManger.getInstance().getLiveToken(activity, DataUtil.getAppId(), gameId, gameToken, false);

        // Code 1 counts as success and no view is shown; every other code falls through to the
        // in-app live view.
        if (liveInfo.getResultCode() == 1) {
            callGetLiveSuccess(liveInfo);
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                try {
                    // The activity may have finished while the token was requested off the main
                    // thread, so it is checked again before any view is built.
                    if(activity.isFinishing()) {
                        Log.e(TAG, "Please don't finish activity");
                        return;
                    }
                    bundle.putString("extra_game_id", gameId);
                    bundle.putString("extra_game_token", gameToken);
                    bundle.putBoolean("extra_is_anchor", false);
                    KwaiLiveView liveView = new KwaiLiveView(activity, bundle);
                    // Reuses the current container when one exists and otherwise creates one for
                    // this activity, so repeated requests add to the same container.
                    FrameViewContainer container = FrameViewContainer.getCurrent();
                    if (container == null) {
                        container = FrameViewContainer.newInstance(activity);
                    }
                    container.addFrame(liveView);
                } catch (ActivityNotFoundException  e) {
                    Log.e(TAG, "Kwai activity not found");
                } catch (SecurityException e) {
                    Log.e(TAG, e.getMessage() + "");
                }
            }
        });
    }

    /**
     * The listener list is read at call time, and a null or empty list means the error is dropped.
     * Each listener gets its own main-thread post, and the posts run in list order.
     */
    public void callLiveError(final int code, final String msg) {
        List<IWatchLiveListener> clientWatchListenerList = KwaiAPIFactory.getClientWatchListenerList();
        if (clientWatchListenerList != null && clientWatchListenerList.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final IWatchLiveListener item : clientWatchListenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(code, msg);
                    }
                });
            }
        }
    }

    /**
     * Delivers the same way as callLiveError, passing the same LiveInfo object to every listener.
     */
    public void callGetLiveSuccess(final LiveInfo liveInfo) {
        List<IWatchLiveListener> clientWatchListenerList = KwaiAPIFactory.getClientWatchListenerList();
        if (clientWatchListenerList != null && clientWatchListenerList.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final IWatchLiveListener item : clientWatchListenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onSuccess(liveInfo);
                    }
                });
            }
        }
    }

    @Override
    public boolean needValidateApp() {
        // No app validation is asked for, which is why onValidateAppError is left empty.
        return false;
    }

    @Override
    public void onValidateAppError() {

    }

    @Override
    public String getCommand() {
        return "game.kwai.watchlive";
    }

}
