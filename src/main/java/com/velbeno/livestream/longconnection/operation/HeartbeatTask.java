/*
 * Sends one heartbeat per run and schedules the next, giving up after repeated misses. Its miss
 * count is shared with HeartbeatAckHandler.
 */
package com.velbeno.livestream.longconnection.operation;

import android.os.SystemClock;
import android.util.Log;

import com.kuaishou.common.netty.SocketMessageCodec;
import com.kuaishou.socket.nano.SocketMessages;
import com.velbeno.livestream.longconnection.ErrorListener;
import com.velbeno.livestream.longconnection.LongConnectionManager;
import com.velbeno.livestream.longconnection.exception.PlainException;
import com.velbeno.livestream.longconnection.handler.ErrorHandler;
import com.velbeno.livestream.longconnection.handler.HeartbeatAckHandler;

public class HeartbeatTask implements Runnable {

  final LongConnectionManager manager;
  private final HeartbeatAckHandler heartbeatState;

  public HeartbeatTask(LongConnectionManager manager, HeartbeatAckHandler heartbeatState) {
    this.manager = manager;
    this.heartbeatState = heartbeatState;
  }

  @Override
  public void run() {
    Log.d("livestream", "start Heartbeat:" + manager.getStateName());
    // When the last server error was retryable, the method returns without rescheduling, so the
    // heartbeat chain stops here.
    if (ErrorHandler.isRetryableError(manager.getLastErrorCode())) {
      return;
    }
    // The previous heartbeat is still unanswered, so it counts as a miss. An ack comes on the
    // channel's thread, so the check and the count are made under its handler's lock.
    synchronized (heartbeatState) {
      if (!heartbeatState.isAckReceived()) {
        heartbeatState.setRetryCount(heartbeatState.getRetryCount() + 1);
      }
    }
    // give up after three unanswered heartbeats
    if (heartbeatState.getRetryCount() < 3) {
      Log.d("livestream", "do Heartbeat retrycount:" + heartbeatState.getRetryCount());
      SocketMessages.CSHeartbeat heartbeat = new SocketMessages.CSHeartbeat();
      heartbeat.timestamp = System.currentTimeMillis();
      SocketMessages.SocketMessage heartbeatMessage = SocketMessageCodec.toSocketMessage(heartbeat);
      manager.setState(SocketMessages.PayloadType.CS_HEARTBEAT, SystemClock.elapsedRealtime());
      // This is marked pending before the send, so an ack that comes fast still lands after this
      // write and sets it back to true.
      heartbeatState.markAckPending();
      // This runs inline on the current thread, so the write happens before the next heartbeat is
      // scheduled.
      new SendMessageTask(manager, heartbeatMessage).run();
      manager.scheduleNextHeartbeat();

      if (manager.getHeartbeatSendListener() != null) {
        // The listener gets the same wall-clock timestamp that was put into the heartbeat.
        manager.getHeartbeatSendListener().onHeartbeatSent(heartbeat.timestamp);
      }
    } else {

      // The give-up branch never calls scheduleNextHeartbeat, so no more heartbeats run until
      // something starts them again. The error is queued on the executor, not sent inline.
      SocketMessages.CSError error = new SocketMessages.CSError();
      error.code = 1052;
      manager.getExecutor().execute(new SendMessageTask(manager, SocketMessageCodec.toSocketMessage(error)));

      manager.getMainHandler().post(new Runnable() {
        @Override
        public void run() {
          ErrorListener listener = manager.getErrorListener();
          if (listener != null) {
            listener.onError(new PlainException());
          }
        }
      });
    }
  }
}
