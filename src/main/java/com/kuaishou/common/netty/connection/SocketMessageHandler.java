/*
 * Routes each decoded SocketMessage on a channel to the listener registered for its payload type,
 * and reports channel loss and pipeline errors to optional callbacks. Netty calls channelRead0 on
 * the event loop, which hands off to dispatch; dispatch looks the listener up in the
 * HandlerRegistry, decodes the payload through SocketMessageCodec and invokes the listener.
 * Listeners must be registered through getHandlerRegistry before messages arrive, since messages
 * with no listener are dropped without notice.
 */
package com.kuaishou.common.netty.connection;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.common.netty.SocketMessageCodec;
import com.kuaishou.common.netty.registry.HandlerRegistry;
import com.kuaishou.common.netty.message.MessageListener;
import com.kuaishou.socket.nano.SocketMessages;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class SocketMessageHandler extends SimpleChannelInboundHandler<SocketMessages.SocketMessage> {
    /**
     * Set in channelRegistered; volatile makes that event-loop write visible to other threads.
     */
    private volatile Channel channel;
    private HandlerRegistry handlerRegistry = new HandlerRegistry();
    private ErrorListener errorListener;
    private InactiveListener inactiveListener;

    public SocketMessageHandler() {
        // False turns off the release SimpleChannelInboundHandler would otherwise perform after
        // channelRead0, so the base class leaves the message alone once dispatch returns.
        super(false);
    }

    @Override
    public void channelRead0(ChannelHandlerContext channelHandlerContext, SocketMessages.SocketMessage socketMessage) {
        dispatch(channelHandlerContext, socketMessage);
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) {
        channel = ctx.channel();
    }

    public void dispatch(ChannelHandlerContext ctx, SocketMessages.SocketMessage socketMessage) {
        // With no listener for the payload type the message is neither decoded nor reported.
        MessageListener<MessageNano> listener = handlerRegistry.find(socketMessage.payloadType);
        if (listener != null) {
            listener.onMessage(ctx, SocketMessageCodec.fromSocketMessage(socketMessage));
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Passes the inactive event on to later handlers before closing the context and telling
        // the listener.
        super.channelInactive(ctx);
        ctx.close();
        if (inactiveListener != null) {
            inactiveListener.onInactive(ctx);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // The channel is closed on any exception, so the error listener only hears of it once
        // teardown has begun.
        ctx.close();
        if (errorListener != null) {
            errorListener.onError(cause);
        }
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public SocketMessageHandler setInactiveListener(InactiveListener inactiveListener) {
        this.inactiveListener = inactiveListener;
        return this;
    }

    public HandlerRegistry getHandlerRegistry() {
        return handlerRegistry;
    }

    public interface InactiveListener {
        void onInactive(ChannelHandlerContext ctx);
    }

    public interface ErrorListener {
        void onError(Throwable throwable);
    }
}
