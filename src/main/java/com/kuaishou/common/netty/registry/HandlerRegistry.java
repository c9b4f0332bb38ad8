/*
 * Maps integer payload types to listeners, one per type; a later registration for the same id
 * replaces the earlier one.
 */
package com.kuaishou.common.netty.registry;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.common.netty.message.MessageListener;

import java.util.HashMap;
import java.util.Map;

public class HandlerRegistry {
    private Map<Integer, MessageListener<MessageNano>> handlers = new HashMap<>();

    public <T extends MessageNano> void register(int messageId, MessageListener<T> listener) {
        // Unchecked cast: the listener's message type must match what the codec decodes for this
        // id, or the call to onMessage fails with ClassCastException.
        handlers.put(messageId, (MessageListener<MessageNano>) listener);
    }

    public void clear() {
        handlers.clear();
    }

    public MessageListener<MessageNano> find(Integer payloadType) {
        // A message without a payload type finds no listener.
        if (payloadType==null){
            return null;
        }
        return handlers.get(payloadType);
    }
}
