/*
 * Passes server info messages to the info listener on the main handler, wrapped in a
 * ServerInfoException built from the code and msg.
 */
package com.velbeno.livestream.longconnection.handler;

import com.kuaishou.socket.nano.SocketMessages;
import com.velbeno.livestream.longconnection.InfoListener;
import com.velbeno.livestream.longconnection.LongConnectionManager;
import com.velbeno.livestream.longconnection.exception.ServerInfoException;

public class InfoHandler extends MessageHandler<SocketMessages.SCInfo> {

  public InfoHandler(LongConnectionManager manager) {
    super(manager);
  }

  @Override
  public void onMessage0(final SocketMessages.SCInfo message) {
    manager.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        // The listener is read when the post runs, so one removed before then is never called.
        InfoListener listener = manager.getInfoListener();
        if (listener != null) {
          listener.onInfo(new ServerInfoException(message.code, message.msg));
        }
      }
    });

  }
}
