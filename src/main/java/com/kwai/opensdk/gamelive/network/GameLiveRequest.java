/*
 * Asks for the live permission of the signed-in game user (game id and token). execute checks the
 * id, token and activity off the caller's thread, then asks LiveTokenManger for the anchor's live
 * info; a result code of 1 goes to the registered live listeners as success, and any other code
 * opens the live-permission dialog (KwaiLiveView, as an anchor) in a FrameViewContainer on the UI
 * thread, whose grant or cancel reaches the same listeners. Listener callbacks are posted to the
 * main looper, one post per listener. changeUser first forgets the permissions granted so far, so
 * the server is asked again.
 */
package com.kwai.opensdk.gamelive.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.live.LiveTokenManger;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.kwaigame.client.live.KwaiLiveView;

import java.util.List;

public class GameLiveRequest extends CoreRequest {
    private final String gameId;
    private final String gameToken;
    private final boolean changeUser;

    public GameLiveRequest(String gameId, String gameToken) {
        this(gameId, gameToken, false);
    }

    public GameLiveRequest(String gameId, String gameToken, boolean changeUser) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.changeUser = changeUser;
    }

    @Override
    public boolean execute(final Activity activity) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
                    callLiveError(1010, " gameToken is null");
                    return;
                }
                if (activity == null || activity.isFinishing()) {
                    callLiveError(1012, "activity is finish or is null");
                    return;
                }
                if (changeUser) {
                    LiveTokenManger.getInstance().clear();
                }
                LiveInfo liveInfo = LiveTokenManger.getInstance()
                        .getLiveToken(activity, DataUtil.getAppId(), gameId, gameToken, true);
                if (liveInfo.getResultCode() == 1) {
                    callLiveSuccess(liveInfo);
                } else {
                    showLiveView(activity, liveInfo);
                }
            }
        });
        return true;
    }

    /** As GameWatchLiveRequest's view, for the anchor; a finishing activity gets the refusal instead. */
    private void showLiveView(final Activity activity, final LiveInfo liveInfo) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    callLiveError(liveInfo.getResultCode(), liveInfo.getErrorMsg());
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString(KwaiLiveView.EXTRA_GAME_ID, gameId);
                bundle.putString(KwaiLiveView.EXTRA_GAME_TOKEN, gameToken);
                bundle.putBoolean(KwaiLiveView.EXTRA_IS_ANCHOR, true);
                FrameViewContainer container = FrameViewContainer.getCurrent();
                if (container == null) {
                    container = FrameViewContainer.newInstance(activity);
                }
                container.addFrame(new KwaiLiveView(activity, bundle));
            }
        });
    }

    private void callLiveError(final int code, final String msg) {
        post(new Notify() {
            @Override
            public void to(ILiveListener listener) {
                listener.onFail(code, msg);
            }
        });
    }

    private void callLiveSuccess(final LiveInfo liveInfo) {
        post(new Notify() {
            @Override
            public void to(ILiveListener listener) {
                listener.onSuccess(liveInfo);
            }
        });
    }

    private interface Notify {
        void to(ILiveListener listener);
    }

    /** The list is read at call time; each listener gets its own main-thread post, in list order. */
    private void post(final Notify notify) {
        List<ILiveListener> listeners = KwaiAPIFactory.getClientLiveListenerList();
        if (listeners == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final ILiveListener item : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notify.to(item);
                }
            });
        }
    }

    @Override
    public boolean needValidateApp() {
        return false;
    }

    @Override
    public void onValidateAppError() {
    }

    @Override
    public String getCommand() {
        return "game.kwai.live";
    }
}
