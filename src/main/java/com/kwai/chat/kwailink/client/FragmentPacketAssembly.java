/*
 * Puts fragmented packets back together for each listener. Whole packets pass straight through;
 * fragments are held per listener and sequence number until all have come, then handed on as one
 * packet whose payload is the fragments' payloads in index order.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FragmentPacketAssembly {
    private static final Map<PacketReceiveListener, Map<Long, PacketData[]>> PENDING = new WeakHashMap<>();

    public static synchronized List<PacketData> filterAssemblyData(ArrayList<PacketData> packets, PacketReceiveListener listener) {
        List<PacketData> whole = new ArrayList<>();
        if (packets == null) {
            return whole;
        }
        for (PacketData packet : packets) {
            if (packet.getFragmentCount() <= 1) {
                whole.add(packet);
                continue;
            }
            Map<Long, PacketData[]> pending = PENDING.get(listener);
            if (pending == null) {
                pending = new HashMap<>();
                PENDING.put(listener, pending);
            }
            PacketData[] parts = pending.get(packet.getSeqNo());
            if (parts == null) {
                parts = new PacketData[packet.getFragmentCount()];
                pending.put(packet.getSeqNo(), parts);
            }
            parts[packet.getFragmentIndex()] = packet;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            boolean complete = true;
            for (PacketData part : parts) {
                if (part == null) {
                    complete = false;
                    break;
                }
                data.write(part.getData(), 0, part.getData().length);
            }
            if (complete) {
                pending.remove(packet.getSeqNo());
                whole.add(new PacketData(packet.getCommand(), packet.getSeqNo(), 0, 1, data.toByteArray()));
            }
        }
        return whole;
    }
}
