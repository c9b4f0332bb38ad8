/*
 * Holds the heartbeat acknowledgement state that HeartbeatTask reads and changes. It implements
 * MessageListener directly, so acks are handled on the calling thread with no executor hop. An ack
 * resets the miss count and marks the last heartbeat as answered. The state is read and written
 * under this object's lock, since acks come on the channel's thread and HeartbeatTask runs on the
 * connection's worker.
 */
package com.velbeno.livestream.longconnection.handler;

import com.kuaishou.common.netty.message.MessageListener;
import com.kuaishou.socket.nano.SocketMessages;
import com.velbeno.livestream.longconnection.HeartbeatListener;

import io.netty.channel.ChannelHandlerContext;

public class HeartbeatAckHandler implements MessageListener<SocketMessages.SCHeartbeatAck> {
  /**
   * The count of heartbeats in a row that got no ack; HeartbeatTask gives up once it reaches 3.
   */
  private int retryCount;
  /**
   * Starts true so the first heartbeat is not counted as a miss.
   */
  private boolean ackReceived = true;
  private HeartbeatListener listener;

  public synchronized int getRetryCount() {
    return retryCount;
  }

  public synchronized HeartbeatAckHandler setRetryCount(int retryCount) {
    this.retryCount = retryCount;
    return this;
  }

  public synchronized boolean isAckReceived() {
    return ackReceived;
  }

  public synchronized void markAckPending() {
    this.ackReceived = false;
  }

  @Override
  public void onMessage(ChannelHandlerContext ctx, final SocketMessages.SCHeartbeatAck message) {
    // Any ack, even one for an older heartbeat, clears every miss counted so far.
    synchronized (this) {
      retryCount = 0;
      ackReceived = true;
    }
    HeartbeatListener listener = HeartbeatAckHandler.this.listener;
    if (listener != null) {
      listener.onAck(message.timestamp, message.clientTimestamp);
    }
  }

  public void setListener(HeartbeatListener listener) {
    this.listener = listener;
  }

}
