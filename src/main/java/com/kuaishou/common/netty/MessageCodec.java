/*
 * Turns a frame's bytes into a SocketMessage and a SocketMessage into a frame's bytes. It keeps no
 * state, so one instance is shared by every channel (PipelineInitializer adds the same one to each
 * pipeline), which Netty allows only for a @Sharable handler.
 */
package com.kuaishou.common.netty;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.socket.nano.SocketMessages;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageCodec;

import java.util.List;

@ChannelHandler.Sharable
public class MessageCodec extends MessageToMessageCodec<ByteBuf, SocketMessages.SocketMessage> {

    @Override
    protected void encode(ChannelHandlerContext ctx, SocketMessages.SocketMessage msg, List<Object> out) {
        out.add(Unpooled.wrappedBuffer(MessageNano.toByteArray(msg)));
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
        out.add(SocketMessages.SocketMessage.parseFrom(ByteBufUtil.getBytes(msg)));
    }
}
