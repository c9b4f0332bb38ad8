/*
 * Base for server-message handlers that log each message and then move the handling off the
 * calling thread. onMessage logs the message as JSON with its class name. It then queues the
 * subclass's onMessage0 on the manager's executor, so subclasses run in that executor's order
 * rather than on the channel callback thread.
 */
package com.velbeno.livestream.longconnection.handler;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.common.netty.message.MessageListener;
import com.kwai.gzone.live.opensdk.http.GsonHolder;
import com.kwai.gzone.live.opensdk.log.SdkLogger;
import com.velbeno.livestream.longconnection.LongConnectionManager;

import io.netty.channel.ChannelHandlerContext;

public abstract class MessageHandler<T extends MessageNano> implements MessageListener<T> {

  /**
   * Shared with subclasses, which use it for the connection, executor, main handler and listeners.
   */
  final LongConnectionManager manager;

  public MessageHandler(LongConnectionManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onMessage(ChannelHandlerContext ctx, final T message) {
    SdkLogger.log("liveSDK-SCHandler", new Object[]{
        "handleMsg", GsonHolder.defaultGson.toJson(message), "class", message.getClass().getSimpleName()});
    manager.getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        onMessage0(message);
      }
    });
  }

  public abstract void onMessage0(T message);
}
