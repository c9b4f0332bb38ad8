/*
 * Pairs an open channel with the bootstrap that made it; closing it closes the channel and also
 * shuts down that bootstrap's event loop group.
 */
package com.kuaishou.common.netty.connection;

import io.netty.channel.Channel;

import java.io.Closeable;

public class Connection implements Closeable {
    private final ConnectionBootstrap bootstrap;
    private Channel channel;
    private SocketMessageHandler handler;

    Connection(ConnectionBootstrap bootstrap, Channel channel) {
        this.channel = channel;
        this.bootstrap = bootstrap;
        // Null when the supplied pipeline handler is not a SocketMessageHandler.
        this.handler = channel.pipeline().get(SocketMessageHandler.class);
    }

    @Override
    public void close() {
        channel.close();
        bootstrap.stop();
    }

    public SocketMessageHandler getHandler() {
        return handler;
    }

    public Channel getChannel() {
        return channel;
    }
}
