/*
 * A failure on the client's side of the long connection; the subclasses name the step that
 * failed.
 */
package com.velbeno.livestream.longconnection.exception;

public class ClientException extends Exception {
    public ClientException(Throwable cause) {
        super(cause);
    }
}
