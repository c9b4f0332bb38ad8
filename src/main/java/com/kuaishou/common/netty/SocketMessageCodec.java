/*
 * Puts a nano message into the SocketMessage envelope and takes it out again. The payload type
 * names the message class; the table below is the one place that pairs them, for both directions
 * of the long connection.
 */
package com.kuaishou.common.netty;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kuaishou.socket.nano.SocketMessages;
import com.kuaishou.socket.nano.SocketMessages.PayloadType;

import java.util.HashMap;
import java.util.Map;

public final class SocketMessageCodec {
    private static final Map<Integer, Class<? extends MessageNano>> TYPES = new HashMap<>();
    private static final Map<Class<? extends MessageNano>, Integer> CLASSES = new HashMap<>();

    static {
        add(PayloadType.CS_HEARTBEAT, SocketMessages.CSHeartbeat.class);
        add(PayloadType.CS_ERROR, SocketMessages.CSError.class);
        add(PayloadType.SC_HEARTBEAT_ACK, SocketMessages.SCHeartbeatAck.class);
        add(PayloadType.SC_ERROR, SocketMessages.SCError.class);
        add(PayloadType.SC_INFO, SocketMessages.SCInfo.class);
        add(PayloadType.CS_ENTER_ROOM, LiveStreamMessages.CSEnterRoom.class);
        add(PayloadType.SC_ENTER_ROOM_ACK, LiveStreamMessages.SCEnterRoomAck.class);
        add(PayloadType.SC_FEED_PUSH, LiveStreamMessages.SCFeedPush.class);
        add(PayloadType.SC_AUTHOR_PAUSE, LiveStreamMessages.SCAuthorPause.class);
        add(PayloadType.SC_AUTHOR_RESUME, LiveStreamMessages.SCAuthorResume.class);
        add(PayloadType.SC_LIVE_WATCHING_LIST, LiveStreamMessages.SCLiveWatchingList.class);
        add(PayloadType.SC_ASSISTANT_STATUS, LiveStreamMessages.SCAssistantStatus.class);
    }

    private SocketMessageCodec() {
    }

    private static void add(int type, Class<? extends MessageNano> clazz) {
        TYPES.put(type, clazz);
        CLASSES.put(clazz, type);
    }

    /** Wraps message; throws IllegalArgumentException for a class without a payload type. */
    public static SocketMessages.SocketMessage toSocketMessage(MessageNano message) {
        Integer type = CLASSES.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("no payload type for " + message.getClass().getName());
        }
        SocketMessages.SocketMessage socketMessage = new SocketMessages.SocketMessage();
        socketMessage.payloadType = type;
        socketMessage.payload = MessageNano.toByteArray(message);
        return socketMessage;
    }

    /** Unwraps the payload; an unknown type or a corrupt payload throws IllegalArgumentException. */
    public static MessageNano fromSocketMessage(SocketMessages.SocketMessage socketMessage) {
        Class<? extends MessageNano> clazz = TYPES.get(socketMessage.payloadType);
        if (clazz == null) {
            throw new IllegalArgumentException("unknown payload type " + socketMessage.payloadType);
        }
        try {
            return MessageNano.mergeFrom(clazz.newInstance(), socketMessage.payload);
        } catch (InvalidProtocolBufferNanoException | InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("bad payload of type " + socketMessage.payloadType, e);
        }
    }
}
