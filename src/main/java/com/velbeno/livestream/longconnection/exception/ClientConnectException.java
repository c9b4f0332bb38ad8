/*
 * Connecting to the server failed.
 */
package com.velbeno.livestream.longconnection.exception;

public class ClientConnectException extends ClientException {
    public ClientConnectException(Throwable cause) {
        super(cause);
    }
}
