/*
 * Connecting to the server timed out.
 */
package com.velbeno.livestream.longconnection.exception;

public class ClientTimeoutException extends ClientException {
    public ClientTimeoutException(Throwable cause) {
        super(cause);
    }
}
