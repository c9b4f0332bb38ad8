/*
 * Builds a Netty client bootstrap on a single-threaded NIO event loop and opens blocking TCP
 * connections wrapped in Connection objects. start or startWithHandler must run before connect,
 * because connect uses the bootstrap they create. stop shuts the event loop group down, which ends
 * every channel served by it.
 */
package com.kuaishou.common.netty.connection;

import com.kuaishou.common.netty.function.Supplier;
import com.kuaishou.socket.nano.SocketMessages;
import com.kwai.gzone.live.opensdk.log.LiveLogger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class ConnectionBootstrap {
    private Bootstrap bootstrap;
    private EventLoopGroup eventLoopGroup;

    public void start() {
        // A null supplier selects PipelineInitializer's default, which installs a
        // SocketMessageHandler.
        startWithHandler(null);
    }

    public void startWithHandler(Supplier<SimpleChannelInboundHandler<SocketMessages.SocketMessage>> supplier) {
        // One thread serves every channel this bootstrap opens.
        eventLoopGroup = new NioEventLoopGroup(1);
        bootstrap = new Bootstrap();
        PipelineInitializer initializer;
        if (supplier != null) {
            initializer = new PipelineInitializer(supplier);
        } else {
            initializer = new PipelineInitializer();
        }

        bootstrap
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .option(ChannelOption.SO_TIMEOUT, 5000)
                .group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .handler(initializer);
    }


    public void stop() {
        eventLoopGroup.shutdownGracefully();
    }

    public Connection connect(String host, int port) {
        try {
            // sync blocks the caller until the connect completes and rethrows the failure cause,
            // such as a timeout after the 5000 ms limit.
            ChannelFuture channelFuture = bootstrap.connect(host, port).sync();
            Channel channel = channelFuture.channel();
            Connection connection = new Connection(this, channel);
            LiveLogger.log("liveSDK-ConnectionBootstrap-start", new Object[]{"host",
                    host, "port", port});
            return connection;
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }
}
