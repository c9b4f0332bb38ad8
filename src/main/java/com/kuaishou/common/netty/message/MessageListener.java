/*
 * Callback receiving the channel context and one decoded message of a payload type.
 */
package com.kuaishou.common.netty.message;

import com.google.protobuf.nano.MessageNano;

import io.netty.channel.ChannelHandlerContext;

public interface MessageListener<T extends MessageNano> {
    void onMessage(ChannelHandlerContext ctx, T message);
}
