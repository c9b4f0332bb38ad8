/*
 * Manages one viewer's session in a live room: enterRoom asks the API for play info, then opens a
 * long connection and turns its pushed messages into calls on listenerDispatcher. It also handles
 * connection, server and client errors by retrying, reconnecting or ending the live session.
 * preConnectInfo, stopped, reconnectable and enterRoomAcked are shared between the HTTP callbacks,
 * the connection listeners and the reconnect task. The expected order is enterRoom, then optional
 * resumeConnect calls, then exitRoom. stopped is never reset, so an instance is not reused after
 * exitRoom.
 */
package com.kwai.gzone.live.opensdk.room;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kwai.gzone.live.opensdk.ListenerDispatcher;
import com.kwai.gzone.live.opensdk.LivePlaySDK;
import com.kwai.gzone.live.opensdk.http.GsonHolder;
import com.kwai.gzone.live.opensdk.http.KwaiException;
import com.kwai.gzone.live.opensdk.http.LivePlayApi;
import com.kwai.gzone.live.opensdk.http.response.LiveEndInfoResponse;
import com.kwai.gzone.live.opensdk.http.response.LivePlayInfoResponse;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKListener;
import com.kwai.gzone.live.opensdk.interfaces.LivePrepareInfo;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.log.SdkLogger;
import com.kwai.gzone.live.opensdk.longconnection.LiveMessageDelegate;
import com.kwai.gzone.live.opensdk.longconnection.LongConnectionConfig;
import com.kwai.gzone.live.opensdk.longconnection.LongConnectionDispatcher;
import com.kwai.gzone.live.opensdk.model.Race;
import com.kwai.gzone.live.opensdk.model.UserInfo;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;
import com.kwai.gzone.live.opensdk.model.message.QLiveMessage;
import com.velbeno.livestream.longconnection.ConnectionExceptionListener;
import com.velbeno.livestream.longconnection.ConnectionRecorder;
import com.velbeno.livestream.longconnection.ConnectionStatistics;
import com.velbeno.livestream.longconnection.LiveMessageListener;
import com.velbeno.livestream.longconnection.ServerInfoListener;
import com.velbeno.livestream.longconnection.exception.ChannelException;
import com.velbeno.livestream.longconnection.exception.ClientConnectException;
import com.velbeno.livestream.longconnection.exception.ClientException;
import com.velbeno.livestream.longconnection.exception.ClientHeartbeatException;
import com.velbeno.livestream.longconnection.exception.ClientSendException;
import com.velbeno.livestream.longconnection.exception.ClientTimeoutException;
import com.velbeno.livestream.longconnection.exception.ServerException;
import com.velbeno.livestream.longconnection.exception.ServerInfo;
import com.velbeno.livestream.longconnection.util.ErrorCodeChecker;
import com.velbeno.utility.NetworkUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.LinkedList;
import java.util.List;

public class LiveRoomHandler2 implements RoomHandler {

    private static final String TAG = "【liveSDK】 LiveRoomHandler:";

    private LivePlayApi apiClient;
    private LivePrepareInfo prepareInfo;
    private LivePlayInfoResponse preConnectInfo;
    /**
     * Set only by exitRoom and never cleared; message and exception callbacks check it so events
     * arriving after exit are dropped.
     */
    private boolean stopped;
    /**
     * Holds the startPlay and end-summary requests so exitRoom can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private ListenerDispatcher listenerDispatcher = new ListenerDispatcher();
    /**
     * Created once, on the first successful pre-connect, and reused after that; null until then,
     * which the null checks in resumeConnect and onConnectionInterrupt rely on.
     */
    private LongConnectionDispatcher dispatcher;
    private LongConnectionConfig connectConfig;
    private LiveMessageDelegate msgDelegate = new LiveMessageDelegate();
    /**
     * Starts true and becomes false once the server acknowledges entering the room; the connection
     * config reports it as isFirstEnterRoom, so later connects are flagged as re-entries.
     */
    private boolean enterRoomAcked = true;
    /**
     * Cleared on fatal or terminal server codes and on unrecognised client exceptions, and never
     * set back to true; while false, an interrupted connection is not rescheduled.
     */
    private boolean reconnectable = true;
    /**
     * One shared runnable, so removeCallbacks on it cancels any pending retry; its flag is
     * overwritten by each scheduleReconnect.
     */
    private final ReconnectTask reconnectTask = new ReconnectTask();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tracks only the latest play-URL request from reconnect; it is kept apart from disposables
     * and disposed separately in exitRoom.
     */
    private Disposable reconnectDisposable;

    public LiveRoomHandler2(LivePlayApi apiClient, String liveStreamId, LivePrepareInfo prepareInfo) {
        this.prepareInfo = prepareInfo;
        this.apiClient = apiClient;
    }

    @Override
    public void enterRoom() {
        SdkLogger.log(TAG, "enterRoom");
        listenerDispatcher.onPreConnectStart();

        // Success stores the response first, because onPreConnectSuccess and the connection config
        // read preConnectInfo.
        disposables.add(apiClient.startPlay(prepareInfo).subscribe(new Consumer<LivePlayInfoResponse>() {
            @Override
            public void accept(LivePlayInfoResponse response) {
                preConnectInfo = response;
                onPreConnectSuccess();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A KwaiException may carry a partial LivePlayInfoResponse; keeping it lets
                // stopLive find a stream id and author info, and makes isPreConnectDone return
                // true.
                if (throwable instanceof KwaiException) {
                    KwaiException startException = (KwaiException) throwable;
                    if (startException.mResponse instanceof LivePlayInfoResponse) {
                        preConnectInfo = (LivePlayInfoResponse) startException.mResponse;
                    }
                    // 601, 603 and 607 go through stopLive, which fetches an end summary; 606
                    // reports KICKED_OUT at once with no request. Any other code, or a non-Kwai
                    // error, falls through to onPreConnectError.
                    int error = startException.getErrorCode();
                    if (error == 601) {
                        //主动停止推流
                        stopLive(ILivePlaySDK.StopReason.AUTHOR_STOP, "SC_LIVE_END");
                        return;
                    } else if (error == 603) {
                        //禁播
                        stopLive(ILivePlaySDK.StopReason.ADMIN_STOP, "SC_LIVE_ADMIN_STOP");
                        return;
                    } else if (error == 606) {
                        // Uses mUserInfo here, while stopLive uses getAuthorInfo.
                        listenerDispatcher.onLiveStop(new LiveEndInfoResponse(ILivePlaySDK.StopReason.KICKED_OUT, "startPlayError", preConnectInfo != null ? preConnectInfo.mUserInfo : null));
                        return;
                    } else if (error == 607) {
                        //用户被踢下线
                        stopLive(ILivePlaySDK.StopReason.KICKED_OUT, "SC_LIVE_END_BY_REMOTE");
                        return;
                    }
                }
                listenerDispatcher.onPreConnectError(throwable);
            }
        }));
    }

    /**
     * Listeners learn of success before the connection is built. Each call adds another message
     * listener to msgDelegate, while the config and dispatcher are built only once.
     */
    private void onPreConnectSuccess() {
        listenerDispatcher.onPreConnectSuccess(preConnectInfo);
        setupLongConnection();
        registerMessageListener();
        SdkLogger.log(TAG, "onPreConnectSuccess");
    }

    private boolean isStopped() {
        return stopped;
    }

    @Override
    public void exitRoom() {
        stopped = true;
        // A disposed CompositeDisposable disposes anything added later right away, so a fresh one
        // is made; otherwise a later stopLive request would be cancelled before it ran.
        disposables.dispose();
        disposables = new CompositeDisposable();

        if (dispatcher != null) {
            dispatcher.release();
        }
        // Cancels a queued retry; without this, ReconnectTask could still fire after exit and
        // start a new play-URL request.
        mainHandler.removeCallbacks(reconnectTask);
        if (reconnectDisposable != null) {
            reconnectDisposable.dispose();
            reconnectDisposable = null;
        }

        // Runs last, after local cleanup, and is sent even though the session is being torn down.
        requestStopPlay();
    }

    private void requestStopPlay() {
        SdkLogger.log(TAG, "requestStopPlay");
        // Sent only when pre-connect produced a stream id; the call's result and errors are
        // ignored, and it is not tracked, so exitRoom cannot cancel it.
        if (preConnectInfo != null && !TextUtils.isEmpty(preConnectInfo.mLiveStreamId)) {
            this.apiClient.stopPlay(preConnectInfo.mLiveStreamId).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        }
    }

    @Override
    public boolean isPreConnectDone() {
        // Also true when preConnectInfo came from a failed startPlay's KwaiException payload.
        return this.preConnectInfo != null;
    }

    @Override
    public RoomHandler.LiveRoomInfo getPreparedRoomInfo() {
        return preConnectInfo;
    }

    @Override
    public LiveMessageDelegate getMsgDelegate() {
        return msgDelegate;
    }

    @Override
    public void resumeConnect() {
        // No-op before pre-connect success and after exit.
        if (!stopped && dispatcher != null) {
            dispatcher.connect();
        }
    }

    @Override
    public void addListener(String tag, LivePlaySDKListener listener) {
        listenerDispatcher.addListener(tag, listener);
    }

    @Override
    public void removeListener(String tag) {
        listenerDispatcher.removeListener(tag);
    }

    /**
     * Reads the statistics object once; the listener methods below query it later for the latest
     * record.
     */
    private void registerMessageListener() {
        ConnectionStatistics statistics = msgDelegate.getConnectionStatistics();
        msgDelegate.addMessageListener(new LiveMessageListener.SimpleListener() {
            private long connectedAt;
            private boolean firstFeed = true;

            @Override
            public void onAuthorPause(LiveStreamMessages.SCAuthorPause message) {
                SdkLogger.log(TAG, "onAuthorPause",
                        "pauseType", message.pauseType,
                        "time", message.time
                );
                // Logged even when stopped, but listeners are not told.
                if (isStopped()) {
                    return;
                }

                listenerDispatcher.onAuthorPause(ILivePlaySDK.AuthorPauseReason.valueOf(message.pauseType), message.time);
            }

            @Override
            public void onConnectionEstablished() {
                // Records only the first connection time; reconnections keep the original value.
                if (connectedAt == 0) {
                    connectedAt = SystemClock.elapsedRealtime();
                }
                listenerDispatcher.onConnectionEstablished();
            }

            @Override
            public void onConnectionInterrupt() {
                SdkLogger.log(TAG, "onConnectionInterrupt");
                // Retries only when reconnecting is still allowed and no retry is under way, which
                // avoids stacking reconnects. Listeners are told about the interrupt in every
                // case.
                if (reconnectable && dispatcher != null && !dispatcher.isReconnecting()) {
                    dispatcher.close();
                    dispatcher.scheduleReconnect();
                }
                listenerDispatcher.onConnectionInterrupt();
            }

            @Override
            public void onLiveMessageListChanged(LiveStreamMessages.SCFeedPush feedPush) {
                SdkLogger.log(TAG, "onLiveMessageListChanged");
                if (isStopped()) {
                    return;
                }

                ConnectionRecorder.Record dispatcherState = statistics.getLatestRecord();
                // firstFeed turns false only once the statistics hold a record; feeds before that
                // leave it true.
                if (firstFeed && dispatcherState != null) {
                    firstFeed = false;
                }

                QLiveDataBundle bundle = QLiveDataBundle.fromProtoMessage(feedPush);
                // Messages sent by the author (matched through prepareInfo's author id) are tagged
                // with the PUSHER ordinal before dispatch.
                for (QLiveMessage msg : bundle.getLiveStreamFeeds()) {
                    if (isAuthorMessage(msg)) {
                        msg.setLiveAssistantType(ILivePlaySDK.AssistantType.PUSHER.ordinal());
                    }
                }

                // Feeds go out first, then the watching count, then the like counts, all taken
                // from the same push.
                listenerDispatcher.onFeedReceived(bundle);

                listenerDispatcher.onWatchingCountChanged(feedPush.watchingCount);

                listenerDispatcher.onLikeCountChanged(feedPush.likeCount, feedPush.displayLikeCount);

            }

            @Override
            public void onEnterRoomAckReceived(LiveStreamMessages.SCEnterRoomAck enterMessage) {
                // After this, the config reports isFirstEnterRoom false for every later connect on
                // this instance.
                enterRoomAcked = false;
                SdkLogger.log(TAG, "onEnterRoomAckReceived");
            }

            @Override
            public void onLiveWatchingListChanged(LiveStreamMessages.SCLiveWatchingList message) {
                super.onLiveWatchingListChanged(message);

                // Converts users in array order; an empty array still sends the count and an empty
                // top-user list.
                List<UserInfo> userList = new LinkedList<>();
                for (int index = 0; index < message.watchingUser.length; index++) {
                    userList.add(UserInfo.fromLiveWatchingListFeed(message.watchingUser[index]));
                }
                // Unlike the other message handlers, this one does not check isStopped.
                listenerDispatcher.onWatchingCountChanged(message.watchingCount);
                listenerDispatcher.onTopUserChanged(userList);
            }

            @Override
            public void onAuthorResume(LiveStreamMessages.SCAuthorResume message) {
                SdkLogger.log(TAG, "onAuthorResume");
                if (isStopped()) {
                    return;
                }
                listenerDispatcher.onAuthorResume();
            }

            @Override
            public void onAssistantStatusChange(LiveStreamMessages.SCAssistantStatus message) {
                SdkLogger.log(TAG, "onAssistantStatusChange");
                if (isStopped()) {
                    return;
                }

                ILivePlaySDK.AssistantType assistantType;
                // Example: isAdmin false gives AUDIENCE whatever liveAssistantType is; isAdmin
                // true with type 1 gives SUPER_ADMIN; isAdmin true with type 2 gives ADMIN.
                if (!message.isAdmin) {
                    assistantType = ILivePlaySDK.AssistantType.AUDIENCE;
                } else if (message.liveAssistantType == 1) {
                    assistantType = ILivePlaySDK.AssistantType.SUPER_ADMIN;
                } else {
                    assistantType = ILivePlaySDK.AssistantType.ADMIN;
                }

                listenerDispatcher.onAssistantStatusChange(UserInfo.convertFromProto(message.user), assistantType);
            }
        });
    }

    private boolean isAuthorMessage(QLiveMessage msg) {
        // Returns false when the author id, the message or its user is null, instead of throwing.
        return prepareInfo.getAuthorId() != null && msg != null && msg.getUser() != null && prepareInfo.getAuthorId().equals(msg.getUser().mId);
    }

    private void setupLongConnection() {
        if (connectConfig == null) {
            // These getters read preConnectInfo each time they are called, not when the config is
            // built, so preConnectInfo must be non-null whenever the dispatcher queries them.
            connectConfig = new LongConnectionConfig() {
                @Override
                public String getLiveStreamId() {
                    // Prefers the stream id from the pre-connect response and falls back to
                    // prepareInfo's.
                    return currentLiveStreamId();
                }

                @Override
                public List<String> getSocketHostPorts() {
                    return preConnectInfo.getSocketHostPorts();
                }

                @Override
                public Race getHorseRace() {
                    return preConnectInfo.getHorseRace();
                }

                @Override
                public boolean isAnchor() {
                    // Always connects as an audience member, never as the anchor.
                    return false;
                }

                @Override
                public String getLocale() {
                    return preConnectInfo.getLocale();
                }

                @Override
                public String getExtraInfo() {
                    return "";
                }

                @Override
                public boolean isFirstEnterRoom() {
                    return enterRoomAcked;
                }

                @Override
                public String getAttach() {
                    return preConnectInfo.mAttach;
                }

                @Override
                public boolean isAudience() {
                    return true;
                }

                @Override
                public String getUserId() {
                    return preConnectInfo.mUserInfo != null ? preConnectInfo.mUserInfo.mId : null;
                }
            };
        }

        if (dispatcher == null) {
            // The delegate is pointed at this dispatcher so messages reach the listener added in
            // registerMessageListener.
            dispatcher = new LongConnectionDispatcher(connectConfig, apiClient);
            msgDelegate.setLiveFeedMessageConnectorDispatcher(dispatcher);
            dispatcher.setExceptionListener(new ConnectionExceptionListener() {
                @Override
                public void onServerException(ServerException exception) {
                    if (isStopped()) {
                        return;
                    }

                    // Reconnecting is switched off for fatal or terminal codes even if the
                    // exception is not handled further; with no recorded connection state, the
                    // code returns before handleServerException.
                    ConnectionRecorder.Record dispatcherState = dispatcher.getLatestRecord();
                    if (ErrorCodeChecker.isFatalCode(exception.errorCode) || ErrorCodeChecker.isTerminalCode(exception.errorCode)) {
                        reconnectable = false;
                    } else {
                        SdkLogger.log(TAG, "ReconnectOnServerException", "exception", Log.getStackTraceString(exception));
                    }

                    if (dispatcherState == null) {
                        return;
                    }
                    handleServerException(exception);
                }


                @Override
                public void onChannelException(ChannelException exception) {
                    SdkLogger.log(TAG, "onChannelException", "exception", exception);
                    if (isStopped()) {
                        return;
                    }

                    // Channel exceptions are only logged; nothing is reconnected or reported here.
                    SdkLogger.log(TAG, "ReconnectOnChannelException", "exception", exception);
                }

                @Override
                public void onClientException(ClientException exception) {
                    SdkLogger.log(TAG, "onClientException", "exception", exception);
                    if (isStopped()) {
                        return;
                    }
                    // These four transient types trigger close and a rescheduled connect unless a
                    // retry is already running; any other client exception switches off reconnect
                    // on interrupt.
                    if (exception instanceof ClientTimeoutException
                            || exception instanceof ClientConnectException
                            || exception instanceof ClientSendException
                            || exception instanceof ClientHeartbeatException) {
                        SdkLogger.log(TAG, "ReconnectOnClientException", "exception", exception);
                        // The toast is shown only in debug mode.
                        if (LivePlaySDK.get().getConfig().debugMode()) {
                            Toast.makeText(LivePlaySDK.get().getContext(), "长链接君正在重连,消息可能被丢失", Toast.LENGTH_SHORT).show();
                        }
                        if (!dispatcher.isReconnecting()) {
                            dispatcher.close();
                            dispatcher.scheduleReconnect();
                        }
                    } else {
                        reconnectable = false;
                    }
                }
            });
            dispatcher.setServerInfoListener(new ServerInfoListener() {
                @Override
                public void onServerInfo(ServerInfo serverInfo) {
                    SdkLogger.log(TAG, "onServerInfo",
                            GsonHolder.defaultGson.toJson(serverInfo));
                    // Server info code 6111 starts a reconnect through the author's new-provider
                    // URL; other codes are only logged.
                    if (serverInfo.code == 6111) {
                        reconnect(true);
                    }
                }
            });
        }

        // Runs on every setup, including the first, so building the dispatcher and connecting
        // happen together.
        dispatcher.connect();
    }

    void handleServerException(Throwable exception) {
        SdkLogger.log(TAG, "handleServerException",
                Log.getStackTraceString(exception));
        // Example: errorCode 601 with subCode 611 calls reconnect(false); 601 with another subCode
        // calls stopLive AUTHOR_STOP; 60 reports an access-token problem. 606 and 607 give
        // KICKED_OUT; other codes of at least 600 but not 608, with a message, SERVER_EXCEPTION.
        if (exception instanceof ServerException) {
            ServerException serverException = (ServerException) exception;
            if (serverException.errorCode == 601) {//主动停止直播
                if (serverException.subCode == 611) {
                    reconnect(false);
                } else {
                    stopLive(ILivePlaySDK.StopReason.AUTHOR_STOP, "authorStop");
                }
            } else if (serverException.errorCode == 60) {//无效token导致断链
                listenerDispatcher.onAccessTokenException();
            } else {
                if (serverException.errorCode == 607 || serverException.errorCode == 606) {
                    listenerDispatcher.onLiveStop(new LiveEndInfoResponse(ILivePlaySDK.StopReason.KICKED_OUT, serverException.errorMessage,
                            preConnectInfo != null ? preConnectInfo.mUserInfo : null));
                }
                //其他异常
                else if (serverException.errorCode >= 600 && serverException.errorCode != 608 &&
                        !TextUtils.isEmpty(serverException.errorMessage)) {
                    listenerDispatcher.onLiveStop(new LiveEndInfoResponse(ILivePlaySDK.StopReason.SERVER_EXCEPTION, serverException.errorMessage,
                            preConnectInfo != null ? preConnectInfo.mUserInfo : null));
                }
            }
        } else if (exception instanceof ChannelException
                || exception instanceof ClientException) {
            // Channel and client exceptions get only a stack trace here and are not sent to
            // listeners.
            exception.printStackTrace();
        } else {
            listenerDispatcher.onConnectException(exception);
        }
        // Every exception is logged under the same key, whatever branch handled it.
        SdkLogger.logException("live_push_server_exception", exception);
    }

    private void stopLive(final ILivePlaySDK.StopReason reason, String message) {
        String liveStreamId = currentLiveStreamId();

        // With no stream id there is nothing to look up, so listeners are told at once with the
        // given reason and message.
        if (TextUtils.isEmpty(liveStreamId)) {
            listenerDispatcher.onLiveStop(new LiveEndInfoResponse(reason, message,
                    preConnectInfo != null ? preConnectInfo.getAuthorInfo() : null));
            return;
        }

        // On success the server summary keeps its own fields, but the stop reason and author info
        // are overwritten locally; on failure a bare response with message SC_LIVE_END is sent,
        // whatever message was passed in.
        Disposable disposable = apiClient.getEndSummary(liveStreamId).subscribe(
                new Consumer<LiveEndInfoResponse>() {
                    @Override
                    public void accept(LiveEndInfoResponse response) {
                        response.setStopReason(reason);
                        if (preConnectInfo != null) {
                            response.setAuthorInfo(preConnectInfo.getAuthorInfo());
                        }
                        listenerDispatcher.onLiveStop(response);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        listenerDispatcher.onLiveStop(new LiveEndInfoResponse(reason, "SC_LIVE_END",
                                preConnectInfo != null ? preConnectInfo.getAuthorInfo() : null));
                    }
                });
        // Tracked so exitRoom cancels a summary lookup that is still pending.
        disposables.add(disposable);
    }

    /**
     * authorRequest picks the endpoint: true asks for a new provider URL by author id, false asks
     * for a play URL again using prepareInfo.
     */
    private void reconnect(final boolean authorRequest) {
        SdkLogger.log(TAG, "onRequestForReconnecting");
        listenerDispatcher.onReconnectionRequestStart();

        // When offline, no request is made; the same call is retried after the fixed delay,
        // repeating until the network returns or exit cancels it.
        if (!NetworkUtils.isNetworkConnected(LivePlaySDK.get().getContext())) {
            scheduleReconnect(authorRequest);
            return;
        }

        // A request is about to go out, so any queued retry is dropped to avoid a duplicate.
        mainHandler.removeCallbacks(reconnectTask);

        Consumer<LivePlayInfoResponse> onSuccess = new Consumer<LivePlayInfoResponse>() {
            @Override
            public void accept(LivePlayInfoResponse response) {
                if (response == null) {
                    return;
                }

                // A response counts as usable only if it has play URLs or at least one adaptive
                // manifest; otherwise the error goes to the global RxJava handler and listeners
                // get nothing.
                if (response.getPlayUrls().isEmpty()
                        && (response.mLiveAdaptiveManifests == null || response.mLiveAdaptiveManifests.size() == 0)) {
                    RxJavaPlugins.onError(new IllegalArgumentException("Invalid RTMP Url"));
                    return;
                }
                listenerDispatcher.onReconnectRequestSuccess(response);
            }
        };

        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // True when the error is not a KwaiException, which here is treated as retryable.
                boolean retryable = !(throwable instanceof KwaiException);

                if (retryable && !isStopped()) {
                    scheduleReconnect(authorRequest);
                }

                // The second argument tells listeners whether a retry was just scheduled.
                listenerDispatcher.onReconnectRequestError(throwable, retryable && !isStopped());
            }
        };

        if (authorRequest) {
            // Replaces the previous reference without disposing it first.
            reconnectDisposable = apiClient.getNewProviderPlayUrl(prepareInfo.getAuthorId()).subscribe(onSuccess, onError);
        } else {
            reconnectDisposable = apiClient.getPlayUrl(prepareInfo).subscribe(onSuccess, onError);
        }
    }

    /**
     * Example: a call with true, then one with false within 2000 ms, leaves one pending run that
     * calls reconnect(false).
     */
    private void scheduleReconnect(boolean authorRequest) {
        reconnectTask.authorRequest = authorRequest;
        mainHandler.removeCallbacks(reconnectTask);
        mainHandler.postDelayed(reconnectTask, 2000L);
    }

    /**
     * Returns null only when both sources give nothing; callers check with TextUtils.isEmpty.
     */
    private String currentLiveStreamId() {
        String liveStreamId = null;
        if (preConnectInfo != null) {
            liveStreamId = preConnectInfo.getLiveStreamId();
        }
        if (TextUtils.isEmpty(liveStreamId)) {
            liveStreamId = prepareInfo.getLiveStreamId();
        }
        return liveStreamId;
    }

    /**
     * Posted on the main looper, so each delayed retry calls reconnect on the main thread with the
     * last requested endpoint choice.
     */
    private class ReconnectTask implements Runnable {
        private boolean authorRequest;

        @Override
        public void run() {
            reconnect(authorRequest);
        }
    }
}
