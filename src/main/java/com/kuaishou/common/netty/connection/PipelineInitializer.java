/*
 * Sets up each new channel's pipeline so inbound data passes through FrameHandler, then the
 * MessageCodec, and finally a SocketMessage handler taken from a supplier. One codec instance is
 * created per initializer and added to every channel it prepares, while the supplier is asked for
 * a fresh final handler per channel.
 */
package com.kuaishou.common.netty.connection;

import com.kuaishou.common.netty.FrameHandler;
import com.kuaishou.common.netty.MessageCodec;
import com.kuaishou.common.netty.function.Supplier;
import com.kuaishou.socket.nano.SocketMessages;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;

public class PipelineInitializer extends ChannelInitializer {
    private MessageCodec sharedHandler = new MessageCodec();
    private Supplier<SimpleChannelInboundHandler<SocketMessages.SocketMessage>> handlerSupplier;

    @Override
    public void initChannel(Channel ch) {
        // The cast expects a socket channel type, as ConnectionBootstrap configures with
        // NioSocketChannel; any other type fails here with ClassCastException.
        initPipeline((SocketChannel) ch);
    }

    public PipelineInitializer(Supplier<SimpleChannelInboundHandler<SocketMessages.SocketMessage>> handlerSupplier) {
        this.handlerSupplier = handlerSupplier;
    }

    public PipelineInitializer() {
        // The default builds a new SocketMessageHandler per channel, since each one holds its own
        // registry and listeners.
        this(new Supplier<SimpleChannelInboundHandler<SocketMessages.SocketMessage>>() {
            @Override
            public SimpleChannelInboundHandler<SocketMessages.SocketMessage> get() {
                return new SocketMessageHandler();
            }
        });
    }

    public void initPipeline(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast(new FrameHandler());
        pipeline.addLast(sharedHandler);
        pipeline.addLast(handlerSupplier.get());
    }
}
