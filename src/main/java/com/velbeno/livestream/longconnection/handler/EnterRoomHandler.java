/*
 * Handles the server's enter-room acknowledgement. It applies the reconnect and heartbeat settings
 * the server sends, starts the heartbeat, and then tells the enter-room listener on the main
 * handler.
 */
package com.velbeno.livestream.longconnection.handler;

import android.os.SystemClock;

import com.kuaishou.common.netty.connection.Connection;
import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kuaishou.socket.nano.SocketMessages.PayloadType;
import com.kwai.gzone.live.opensdk.log.SdkLogger;
import com.velbeno.livestream.longconnection.LongConnectionManager;

public class EnterRoomHandler extends MessageHandler<LiveStreamMessages.SCEnterRoomAck> {

  public EnterRoomHandler(LongConnectionManager manager) {
    super(manager);
  }

  @Override
  public void onMessage0(final LiveStreamMessages.SCEnterRoomAck message) {
    Connection client = manager.getConnection();
    SdkLogger.log(
        "livestream",
        new Object[]{"SCEnterRoomHandler"}
    );
    // Once the connection has been cleared, for example by StopHeartbeatTask setting it to null, a
    // late ack is dropped without starting a heartbeat.
    if (client == null) {
      return;
    }
    manager.setState(PayloadType.SC_ENTER_ROOM_ACK, SystemClock.elapsedRealtime());
    // Configuration must come before startHeartbeat so the first heartbeat uses the server's
    // interval.
    manager.configure(message.minReconnectMs, message.maxReconnectMs, message.heartbeatIntervalMs);
    manager.startHeartbeat();

    manager.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        // The listener is read on the main handler when the post runs, not when the ack arrives,
        // so a null value at that moment skips the callback.
        if (manager.enterRoomListener != null) {
          manager.enterRoomListener.onEnterRoom(message);
        }
      }
    });
  }
}
