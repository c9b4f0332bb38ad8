/*
 * Runs one live room's long connection: picks the address (the agent's own first, then the
 * server's, raced when the server asks), connects on the manager's worker, enters the room, routes
 * the room's pushes to the message listener and sorts failures for the exception listener, all
 * delivered on the main thread. A failed address moves on to the next one; scheduleReconnect
 * connects again after a delay within the range the server's ack allowed. release ends it for
 * good.
 */
package com.kwai.gzone.live.opensdk.longconnection;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.common.netty.SocketMessageCodec;
import com.kuaishou.common.netty.connection.Connection;
import com.kuaishou.common.netty.connection.SocketMessageHandler;
import com.kuaishou.common.netty.registry.HandlerRegistry;
import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kuaishou.socket.nano.SocketMessages.PayloadType;
import com.kwai.gzone.live.opensdk.LivePlaySDK;
import com.kwai.gzone.live.opensdk.http.LivePlayApi;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKAgent;
import com.kwai.gzone.live.opensdk.log.SdkLogger;
import com.kwai.gzone.live.opensdk.model.Race;
import com.velbeno.livestream.longconnection.ConnectionExceptionListener;
import com.velbeno.livestream.longconnection.ConnectionRecorder;
import com.velbeno.livestream.longconnection.LiveMessageListener;
import com.velbeno.livestream.longconnection.LongConnectionManager;
import com.velbeno.livestream.longconnection.ServerInfoListener;
import com.velbeno.livestream.longconnection.exception.ChannelException;
import com.velbeno.livestream.longconnection.exception.ClientConnectException;
import com.velbeno.livestream.longconnection.exception.ClientException;
import com.velbeno.livestream.longconnection.exception.ClientHeartbeatException;
import com.velbeno.livestream.longconnection.exception.ClientSendException;
import com.velbeno.livestream.longconnection.exception.ClientTimeoutException;
import com.velbeno.livestream.longconnection.exception.ServerException;
import com.velbeno.livestream.longconnection.exception.ServerInfo;
import com.velbeno.livestream.longconnection.handler.MessageHandler;
import com.velbeno.livestream.longconnection.operation.StopHeartbeatTask;

import io.netty.channel.ConnectTimeoutException;
import io.reactivex.internal.functions.Functions;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Public calls only schedule connectNow on the manager's executor, and results leave the worker
 * only through deliver and reportClientException, which post to the main handler and check
 * released and the current listener when they run. activeConnection ties callbacks to the attempt
 * that made them: handlers of a closed or superseded connection compare against it and stay quiet.
 * Each attempt starts a fresh ConnectionRecorder record, which the manager's enter-room and
 * heartbeat callbacks then fill in. Listeners should be set before connect, since an event posted
 * while no listener is set is dropped.
 */
public class LongConnectionDispatcher {
    private static final String TAG = "liveSDK-LongConnection";

    private final LongConnectionConfig config;
    private final LivePlayApi api;
    /**
     * One manager per dispatcher, created here and shut down by release; its executor runs the
     * attempts and its main handler carries every delivery.
     */
    private final LongConnectionManager manager = new LongConnectionManager();
    /**
     * Starts one record per attempt; the latest record is the one the callbacks below update and
     * the statistics read.
     */
    private final ConnectionRecorder recorder = new ConnectionRecorder();
    private volatile ConnectionExceptionListener exceptionListener;
    private volatile ServerInfoListener serverInfoListener;
    private volatile LiveMessageListener messageListener;
    /** The connection whose events count; cleared first when closing, so its end is not news. */
    private volatile Connection activeConnection;
    /**
     * True from scheduleReconnect until the scheduled attempt starts running, so isReconnecting
     * shows a delayed attempt is waiting.
     */
    private volatile boolean reconnecting;
    /**
     * Never reset once set; runOnWorker, connectNow, deliver and every listener callback check it.
     */
    private volatile boolean released;
    /** Worker thread only: which address to try, and the raced order once made. */
    private int hostIndex;
    private List<String> racedHosts;

    public LongConnectionDispatcher(LongConnectionConfig config, LivePlayApi api) {
        this.config = config;
        this.api = api;
        // The manager's listeners are called on the main thread.
        manager.setErrorListener(exception -> {
            ConnectionExceptionListener listener = exceptionListener;
            // An error arriving with no listener set is dropped, not kept for later.
            if (released || listener == null) {
                return;
            }
            if (exception instanceof ServerException) {
                listener.onServerException((ServerException) exception);
            } else {
                // The heartbeat gave up after its misses.
                listener.onClientException(new ClientHeartbeatException(exception));
            }
        });
        manager.setInfoListener(info -> {
            ServerInfoListener listener = serverInfoListener;
            if (!released && listener != null) {
                listener.onServerInfo(new ServerInfo(info.code));
            }
        });
        // The enter time is stamped on the worker before the ack is posted, so statistics read by
        // the listener already include it.
        manager.enterRoomListener = ack -> {
            ConnectionRecorder.Record record = recorder.getLatestRecord();
            if (record != null) {
                record.enterRoomTime = SystemClock.elapsedRealtime();
            }
            deliver(listener -> listener.onEnterRoomAckReceived(ack));
        };
        manager.setHeartbeatSendListener(timestamp -> {
            ConnectionRecorder.Record record = recorder.getLatestRecord();
            if (record != null) {
                record.heartbeatsSent++;
            }
        });
        manager.setHeartbeatListener((serverTimestamp, clientTimestamp) -> {
            ConnectionRecorder.Record record = recorder.getLatestRecord();
            if (record != null) {
                record.heartbeatAcks++;
                // Round trip is now minus the client timestamp the ack carries, e.g. a
                // clientTimestamp of 1000 read when now is 1180 gives 180 ms.
                record.lastHeartbeatRttMs = System.currentTimeMillis() - clientTimestamp;
            }
        });
    }

    /** Connects unless released or already connected; results come through the listeners. */
    public void connect() {
        // Even with no delay the attempt goes through the executor, so connect returns at once and
        // the attempt runs on the worker.
        runOnWorker(this::connectNow, 0);
    }

    /** Closes the current connection; a later connect opens a new one. */
    public void close() {
        // Cleared before disconnecting so the closing connection's inactive and error callbacks
        // see a mismatch and report nothing.
        activeConnection = null;
        manager.disconnect();
    }

    /** Closes for good: nothing is connected or delivered afterwards. */
    public void release() {
        // Set before shutdown so work already queued on the worker or main thread finds it and
        // does nothing.
        released = true;
        activeConnection = null;
        manager.shutdown();
    }

    public void scheduleReconnect() {
        reconnecting = true;
        // Two calls before the first attempt runs schedule two attempts; the second returns early
        // if the first left an active connection.
        runOnWorker(this::connectNow, manager.nextReconnectDelayMs());
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public ConnectionRecorder.Record getLatestRecord() {
        return recorder.getLatestRecord();
    }

    public void setExceptionListener(ConnectionExceptionListener listener) {
        this.exceptionListener = listener;
    }

    public void setServerInfoListener(ServerInfoListener listener) {
        this.serverInfoListener = listener;
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        this.messageListener = listener;
    }

    private void runOnWorker(Runnable task, long delayMs) {
        // Checked here too, so nothing new is scheduled after release.
        if (released) {
            return;
        }
        try {
            manager.getExecutor().schedule(task, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // released meanwhile
        }
    }

    private void connectNow() {
        // Cleared on every run, including runs that return early below.
        reconnecting = false;
        Connection current = activeConnection;
        // A connect while the current channel is still active is ignored.
        if (released || (current != null && current.getChannel().isActive())) {
            return;
        }
        if (manager.getConnection() != null) {
            // A connection that died on its own is cleaned up before the next.
            new StopHeartbeatTask(manager).run();
        }
        List<String> hosts = candidateHosts();
        if (hosts.isEmpty()) {
            reportClientException(new ClientConnectException(new IOException("no long-connection address")));
            return;
        }
        // hostIndex only grows and the modulo wraps it: with three addresses, failures step
        // through 0, 1, 2 and back to 0.
        String address = hosts.get(hostIndex % hosts.size());
        int colon = address.lastIndexOf(':');
        String host = address.substring(0, colon);
        int port = Integer.parseInt(address.substring(colon + 1));
        // Started before connecting, so failed attempts get a record too.
        ConnectionRecorder.Record record = recorder.start(host, port);
        SdkLogger.log(TAG, "connect", "address", address, "attempt", record.attempt);

        final Connection connection;
        try {
            connection = manager.connect(host, port);
        } catch (Exception e) {
            // Only a thrown connect moves to the next address; a connection that was made and
            // later drops retries the same one.
            hostIndex++;
            // Netty's connect timeout is reported as a timeout; any other failure as a connect
            // failure.
            reportClientException(e instanceof ConnectTimeoutException ? new ClientTimeoutException(e) : new ClientConnectException(e));
            return;
        }
        record.connectedTime = SystemClock.elapsedRealtime();
        // Set before the handlers below are installed, since they compare against it to ignore
        // events of any other connection.
        activeConnection = connection;
        SocketMessageHandler handler = connection.getHandler();
        registerRoomRoutes(handler.getHandlerRegistry());
        handler.setErrorListener(cause -> {
            ConnectionExceptionListener listener = exceptionListener;
            // Compared when the error occurs, so a connection closed or replaced since then stays
            // silent.
            if (activeConnection == connection && listener != null) {
                manager.getMainHandler().post(() -> listener.onChannelException(new ChannelException(cause)));
            }
        });
        handler.setInactiveListener(ctx -> {
            if (activeConnection == connection) {
                deliver(LiveMessageListener::onConnectionInterrupt);
            }
        });
        // Posted before the enter-room message is written, so listeners hear of the connection
        // before any ack or push.
        deliver(LiveMessageListener::onConnectionEstablished);
        // Both posts go through the same main handler, so listeners hear established before this
        // interrupt.
        if (!connection.getChannel().isActive()) {
            // Closed before the listener above was set.
            deliver(LiveMessageListener::onConnectionInterrupt);
            return;
        }
        manager.setState(PayloadType.CS_ENTER_ROOM, SystemClock.elapsedRealtime());
        // The write finishes later; its listener reports a failed send only while this is still
        // the current connection.
        connection.getChannel().writeAndFlush(SocketMessageCodec.toSocketMessage(buildEnterRoom()))
                .addListener(future -> {
                    if (!future.isSuccess() && activeConnection == connection) {
                        reportClientException(new ClientSendException(future.cause()));
                    }
                });
    }

    private LiveStreamMessages.CSEnterRoom buildEnterRoom() {
        LiveStreamMessages.CSEnterRoom enter = new LiveStreamMessages.CSEnterRoom();
        // The token is read from the agent on each attempt, so a reconnect sends the current one.
        LivePlaySDKAgent agent = LivePlaySDK.get().getConfig().agent();
        enter.token = emptyIfNull(agent != null ? agent.accessToken() : null);
        enter.liveStreamId = emptyIfNull(config.getLiveStreamId());
        enter.attach = emptyIfNull(config.getAttach());
        enter.locale = emptyIfNull(config.getLocale());
        enter.userId = emptyIfNull(config.getUserId());
        enter.isAnchor = config.isAnchor();
        enter.isAudience = config.isAudience();
        enter.firstEnterRoom = config.isFirstEnterRoom();
        enter.extraInfo = emptyIfNull(config.getExtraInfo());
        return enter;
    }

    private void registerRoomRoutes(HandlerRegistry registry) {
        // Registered anew on each connection's own registry; each route turns one payload type
        // into one listener call.
        route(registry, PayloadType.SC_FEED_PUSH,
                (LiveMessageListener l, LiveStreamMessages.SCFeedPush m) -> l.onLiveMessageListChanged(m));
        route(registry, PayloadType.SC_AUTHOR_PAUSE,
                (LiveMessageListener l, LiveStreamMessages.SCAuthorPause m) -> l.onAuthorPause(m));
        route(registry, PayloadType.SC_AUTHOR_RESUME,
                (LiveMessageListener l, LiveStreamMessages.SCAuthorResume m) -> l.onAuthorResume(m));
        route(registry, PayloadType.SC_LIVE_WATCHING_LIST,
                (LiveMessageListener l, LiveStreamMessages.SCLiveWatchingList m) -> l.onLiveWatchingListChanged(m));
        route(registry, PayloadType.SC_ASSISTANT_STATUS,
                (LiveMessageListener l, LiveStreamMessages.SCAssistantStatus m) -> l.onAssistantStatusChange(m));
    }

    private <T extends MessageNano> void route(HandlerRegistry registry, int payloadType, final Route<T> route) {
        // Each push goes through deliver, so it reaches the listener on the main thread and only
        // before release.
        registry.register(payloadType, new MessageHandler<T>(manager) {
            @Override
            public void onMessage0(final T message) {
                deliver(listener -> route.to(listener, message));
            }
        });
    }

    /** The agent's own address first, then the server's; raced once when the server asks. */
    private List<String> candidateHosts() {
        // Rebuilt on each attempt, so changed addresses are picked up until a raced order exists.
        List<String> hosts = new ArrayList<>();
        LivePlaySDKAgent agent = LivePlaySDK.get().getConfig().agent();
        String own = agent != null ? agent.getSocketAddr() : null;
        if (!TextUtils.isEmpty(own)) {
            hosts.add(own);
        }
        hosts.addAll(config.getSocketHostPorts());
        Race race = config.getHorseRace();
        // Races at most once per dispatcher: once racedHosts is set it is returned every time,
        // even if the addresses change later.
        if (race != null && racedHosts == null && !hosts.isEmpty()) {
            racedHosts = race(hosts, race);
        }
        // Without a race the agent's address stays first, so the first attempt tries it.
        return racedHosts != null ? racedHosts : hosts;
    }

    /** Times a plain TCP connect to each address, reports the times and orders by them. */
    private List<String> race(List<String> hosts, Race race) {
        final Map<String, Long> costs = new HashMap<>();
        StringBuilder log = new StringBuilder();
        for (String address : hosts) {
            int colon = address.lastIndexOf(':');
            long start = System.nanoTime();
            long cost;
            try (Socket socket = new Socket()) {
                // Blocks the worker while the addresses are tried one after another, each for up
                // to race.mTimeoutMs; Socket.connect treats a timeout of 0 as none.
                socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), race.mTimeoutMs);
                cost = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            } catch (IOException | RuntimeException e) {
                // A failed address costs Long.MAX_VALUE so it sorts last.
                cost = Long.MAX_VALUE;
            }
            costs.put(address, cost);
            log.append(address).append('=').append(cost == Long.MAX_VALUE ? "failed" : String.valueOf(cost)).append(';');
        }
        List<String> ordered = new ArrayList<>(hosts);
        // Collections.sort is stable, so equal times, failures included, keep their earlier order;
        // e.g. a=40, b=failed, c=12 gives c, a, b.
        Collections.sort(ordered, Comparator.comparing(costs::get));
        // Result and errors of the report are discarded; the returned order does not depend on it.
        api.race(config.getLiveStreamId(), "plain", log.toString()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        return ordered;
    }

    private void reportClientException(final ClientException exception) {
        // Logged before the post, so the failure shows in logcat even when no listener receives
        // it.
        SdkLogger.log(TAG, "clientException", "exception", exception);
        manager.getMainHandler().post(() -> {
            ConnectionExceptionListener listener = exceptionListener;
            if (!released && listener != null) {
                listener.onClientException(exception);
            }
        });
    }

    private void deliver(final Delivery delivery) {
        // released and the listener are read when the post runs, not when it is queued, so a
        // listener set in between receives the event.
        manager.getMainHandler().post(() -> {
            LiveMessageListener listener = messageListener;
            if (!released && listener != null) {
                delivery.to(listener);
            }
        });
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * One listener call, held until the main thread has read the current listener.
     */
    private interface Delivery {
        void to(LiveMessageListener listener);
    }

    /**
     * Pairs a decoded message type with the listener method it goes to.
     */
    private interface Route<T> {
        void to(LiveMessageListener listener, T message);
    }
}
