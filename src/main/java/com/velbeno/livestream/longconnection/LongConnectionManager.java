/*
 * One long connection to a live server and everything its handlers and tasks share: the open
 * Connection, the heartbeat (started by the enter-room ack, every heartbeatIntervalMs, given up
 * after three misses), the state last reached with its time, the last server error code, the
 * reconnect delay range the server allows, one worker thread for the handlers' work and the
 * heartbeat, the main-thread handler and the listeners. connect blocks, so it runs on the worker.
 */
package com.velbeno.livestream.longconnection;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.kuaishou.common.netty.SocketMessageCodec;
import com.kuaishou.common.netty.connection.Connection;
import com.kuaishou.common.netty.connection.ConnectionBootstrap;
import com.kuaishou.common.netty.registry.HandlerRegistry;
import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kuaishou.socket.nano.SocketMessages.PayloadType;
import com.google.protobuf.nano.MessageNano;
import com.velbeno.livestream.longconnection.handler.EnterRoomHandler;
import com.velbeno.livestream.longconnection.handler.ErrorHandler;
import com.velbeno.livestream.longconnection.handler.HeartbeatAckHandler;
import com.velbeno.livestream.longconnection.handler.InfoHandler;
import com.velbeno.livestream.longconnection.operation.HeartbeatTask;
import com.velbeno.livestream.longconnection.operation.SendMessageTask;
import com.velbeno.livestream.longconnection.operation.StopHeartbeatTask;

import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LongConnectionManager {

    public interface EnterRoomListener {
        void onEnterRoom(LiveStreamMessages.SCEnterRoomAck ack);
    }

    public interface HeartbeatSendListener {
        void onHeartbeatSent(long timestamp);
    }

    /** Read by EnterRoomHandler on the main thread when an ack arrives. */
    public volatile EnterRoomListener enterRoomListener;

    private final ScheduledThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private volatile Connection connection;
    private volatile HeartbeatTask heartbeatTask;
    private ScheduledFuture<?> heartbeatFuture;
    private volatile int state;
    private volatile long stateTime;
    private volatile int lastErrorCode;
    private volatile long minReconnectMs = 1000;
    private volatile long maxReconnectMs = 5000;
    private volatile long heartbeatIntervalMs = 20000;
    private volatile ErrorListener errorListener;
    private volatile InfoListener infoListener;
    private volatile HeartbeatListener heartbeatListener;
    private volatile HeartbeatSendListener heartbeatSendListener;

    public LongConnectionManager() {
        executor = new ScheduledThreadPoolExecutor(1, r -> new Thread(r, "long-connection"));
        // After shutdown, a heartbeat or reconnect still waiting must not run.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        newHeartbeat();
    }

    /** A fresh heartbeat with no misses counted, for a new connection. */
    private HeartbeatAckHandler newHeartbeat() {
        HeartbeatAckHandler ackHandler = new HeartbeatAckHandler();
        ackHandler.setListener(heartbeatListener);
        heartbeatTask = new HeartbeatTask(this, ackHandler);
        return ackHandler;
    }

    /**
     * Opens a connection to host:port, blocking, and registers the link's handlers (enter-room
     * ack, heartbeat ack, error, info) on it; the caller adds the room's. Failures are thrown.
     */
    public Connection connect(String host, int port) {
        ConnectionBootstrap bootstrap = new ConnectionBootstrap();
        bootstrap.start();
        Connection opened;
        try {
            opened = bootstrap.connect(host, port);
        } catch (RuntimeException e) {
            bootstrap.stop();
            throw e;
        }
        // A new connection starts with no error and no misses from the one before.
        lastErrorCode = 0;
        HeartbeatAckHandler ackHandler = newHeartbeat();
        HandlerRegistry registry = opened.getHandler().getHandlerRegistry();
        registry.register(PayloadType.SC_HEARTBEAT_ACK, ackHandler);
        registry.register(PayloadType.SC_ERROR, new ErrorHandler(this));
        registry.register(PayloadType.SC_INFO, new InfoHandler(this));
        registry.register(PayloadType.SC_ENTER_ROOM_ACK, new EnterRoomHandler(this));
        setState(PayloadType.UNKNOWN, SystemClock.elapsedRealtime());
        setConnection(opened);
        return opened;
    }

    /** Queues message for sending on the worker thread. */
    public void send(MessageNano message) {
        executor.execute(new SendMessageTask(this, SocketMessageCodec.toSocketMessage(message)));
    }

    /** Queues the teardown: heartbeat stopped, connection closed and cleared. */
    public void disconnect() {
        executor.execute(new StopHeartbeatTask(this));
    }

    /** Tears down and stops the worker; the manager can't be used afterwards. */
    public void shutdown() {
        disconnect();
        executor.shutdown();
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** Applies the server's settings; values of 0 or less keep the current ones. */
    public void configure(long minReconnectMs, long maxReconnectMs, long heartbeatIntervalMs) {
        if (minReconnectMs > 0) {
            this.minReconnectMs = minReconnectMs;
        }
        if (maxReconnectMs >= this.minReconnectMs) {
            this.maxReconnectMs = maxReconnectMs;
        }
        if (heartbeatIntervalMs > 0) {
            this.heartbeatIntervalMs = heartbeatIntervalMs;
        }
    }

    /** A delay picked at random within the reconnect range the server allows. */
    public long nextReconnectDelayMs() {
        return minReconnectMs + (long) (random.nextDouble() * (maxReconnectMs - minReconnectMs));
    }

    /** Sends the first heartbeat now; each one then schedules the next. */
    public synchronized void startHeartbeat() {
        stopHeartbeat();
        heartbeatFuture = executor.schedule(heartbeatTask, 0, TimeUnit.MILLISECONDS);
    }

    public synchronized void scheduleNextHeartbeat() {
        heartbeatFuture = executor.schedule(heartbeatTask, heartbeatIntervalMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopHeartbeat() {
        if (heartbeatFuture != null) {
            heartbeatFuture.cancel(false);
            heartbeatFuture = null;
        }
    }

    /** Records the state reached (a payload type sent or received) and when. */
    public void setState(int state, long time) {
        this.state = state;
        this.stateTime = time;
    }

    public String getStateName() {
        String name;
        switch (state) {
            case PayloadType.CS_HEARTBEAT:
                name = "HEARTBEAT";
                break;
            case PayloadType.SC_ENTER_ROOM_ACK:
                name = "ENTERED_ROOM";
                break;
            case PayloadType.UNKNOWN:
                name = "CONNECTED";
                break;
            default:
                name = "STATE_" + state;
        }
        return name + " for " + (SystemClock.elapsedRealtime() - stateTime) + "ms";
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public void setLastErrorCode(int code) {
        this.lastErrorCode = code;
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public InfoListener getInfoListener() {
        return infoListener;
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /** Takes effect from the next connect. */
    public void setHeartbeatListener(HeartbeatListener heartbeatListener) {
        this.heartbeatListener = heartbeatListener;
    }

    public HeartbeatSendListener getHeartbeatSendListener() {
        return heartbeatSendListener;
    }

    public void setHeartbeatSendListener(HeartbeatSendListener heartbeatSendListener) {
        this.heartbeatSendListener = heartbeatSendListener;
    }
}
