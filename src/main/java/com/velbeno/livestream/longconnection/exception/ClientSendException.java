/*
 * Writing a message to the channel failed.
 */
package com.velbeno.livestream.longconnection.exception;

public class ClientSendException extends ClientException {
    public ClientSendException(Throwable cause) {
        super(cause);
    }
}
