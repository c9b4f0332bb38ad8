/*
 * Writes one prepared socket message to the manager's current connection and logs the result. The
 * connection is looked up when the task runs, not when it is built. A task queued before teardown
 * therefore finds null and only logs.
 */
package com.velbeno.livestream.longconnection.operation;

import com.kuaishou.common.netty.connection.Connection;
import com.kuaishou.socket.nano.SocketMessages;
import com.velbeno.livestream.longconnection.LongConnectionLogger;
import com.velbeno.livestream.longconnection.LongConnectionManager;

public class SendMessageTask implements Runnable {

  private final LongConnectionManager manager;
  private final SocketMessages.SocketMessage message;

  public SendMessageTask(LongConnectionManager manager, SocketMessages.SocketMessage message) {
    this.manager = manager;
    this.message = message;
  }

  @Override
  public void run() {
    Connection client = manager.getConnection();
    if (client != null) {
      // The write goes through the channel's writeAndFlush; its result is not checked here.
      client.getChannel().writeAndFlush(message);
      LongConnectionLogger.log("livestream", "SendMessageOperation", "message", message);
    } else {
      LongConnectionLogger.log("livestream", "SendMessageOperationOnClientNull", "message", message);
    }
  }
}
