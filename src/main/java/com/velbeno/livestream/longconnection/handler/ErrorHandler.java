/*
 * Handles server error messages and sorts error codes. onMessage0 records the code on the manager
 * before it tells the listener. HeartbeatTask reads that recorded code on its next run to decide
 * whether to stop sending.
 */
package com.velbeno.livestream.longconnection.handler;

import com.kuaishou.socket.nano.SocketMessages;
import com.velbeno.livestream.longconnection.ErrorListener;
import com.velbeno.livestream.longconnection.LongConnectionManager;
import com.velbeno.livestream.longconnection.exception.ServerException;

public class ErrorHandler extends MessageHandler<SocketMessages.SCError> {

  public ErrorHandler(LongConnectionManager manager) {
    super(manager);
  }

  public static boolean isRetryableError(int code) {
    // Only codes 601, 602, 603 and 607 count as retryable; every other code returns false.
    switch (code) {
    case 601:
    case 602:
    case 603:
    case 607:
      return true;
    default:
      return false;
    }
  }

  public static boolean isHeartbeatError(int code) {
    return code == 60;
  }

  @Override
  public void onMessage0(final SocketMessages.SCError message) {
    // This runs on the executor, before the post, so the code is already visible to heartbeat runs
    // that follow.
    manager.setLastErrorCode(message.code);
    manager.getMainHandler().post(
        new Runnable() {
          @Override
          public void run() {
            ErrorListener listener = manager.getErrorListener();
            if (listener != null) {
              // A new ServerException is built for each callback from the code, subCode and msg.
              listener.onError(new ServerException(message.code, message.subCode, message.msg));
            }
          }
        }
    );
  }
}
