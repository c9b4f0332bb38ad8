/*
 * Frames the long connection's byte stream: each frame is a 4-byte big-endian length followed by
 * that many bytes (one serialised SocketMessage). Inbound bytes are cut into frames, outbound
 * frames get their length prepended. It keeps partial frames, so each channel needs its own.
 */
package com.kuaishou.common.netty;

import io.netty.channel.CombinedChannelDuplexHandler;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

public class FrameHandler extends CombinedChannelDuplexHandler<LengthFieldBasedFrameDecoder, LengthFieldPrepender> {
    /** Frames above 4 MB are refused as corrupt. */
    static final int MAX_FRAME_LENGTH = 4 * 1024 * 1024;

    public FrameHandler() {
        super(new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4), new LengthFieldPrepender(4));
    }
}
