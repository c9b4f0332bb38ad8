/*
 * Hears each heartbeat ack with the server's time and the client time of the heartbeat it
 * answers; called on the connection's event loop.
 */
package com.velbeno.livestream.longconnection;

public interface HeartbeatListener {
    void onAck(long serverTimestamp, long clientTimestamp);
}
