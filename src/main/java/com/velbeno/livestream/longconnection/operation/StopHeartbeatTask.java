/*
 * Tears down the long connection. It stops the heartbeat first, then closes the session and clears
 * the manager's connection. After this, SendMessageTask and EnterRoomHandler see null and do
 * nothing.
 */
package com.velbeno.livestream.longconnection.operation;

import android.util.Log;

import com.kuaishou.common.netty.connection.Connection;
import com.velbeno.livestream.longconnection.LongConnectionManager;

public class StopHeartbeatTask implements Runnable {

  private final LongConnectionManager manager;

  public StopHeartbeatTask(LongConnectionManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    Log.d("livestream", "stopHeartbeat");
    manager.stopHeartbeat();
    Connection client = manager.getConnection();
    if (client != null) {
      client.close();
      Log.d("livestream", "close connect");
      // Clearing the connection makes any task that was queued earlier only log instead of
      // writing.
      manager.setConnection(null);
    } else {
      Log.d("livestream", "disconnect when client is null");
    }
  }
}
