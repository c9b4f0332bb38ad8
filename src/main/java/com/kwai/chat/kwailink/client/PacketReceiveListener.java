/*
 * Receives the packets the link service dispatches, fragments already put together.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

import java.util.List;

public interface PacketReceiveListener {
    void onReceive(List<PacketData> packets);
}
