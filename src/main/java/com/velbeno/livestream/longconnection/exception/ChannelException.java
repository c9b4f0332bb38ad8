/*
 * A failure inside the connection's channel (decoding, I/O), after which the channel is closed.
 */
package com.velbeno.livestream.longconnection.exception;

public class ChannelException extends Exception {
    public ChannelException(Throwable cause) {
        super(cause);
    }
}
