/*
 * Heartbeats went unanswered, so the connection is taken for dead.
 */
package com.velbeno.livestream.longconnection.exception;

public class ClientHeartbeatException extends ClientException {
    public ClientHeartbeatException(Throwable cause) {
        super(cause);
    }
}
