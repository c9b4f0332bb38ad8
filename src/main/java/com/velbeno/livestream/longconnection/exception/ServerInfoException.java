/*
 * A notice the server sent on the long connection (SCInfo), carried to the InfoListener.
 */
package com.velbeno.livestream.longconnection.exception;

public class ServerInfoException extends Exception {
    public final int code;

    public ServerInfoException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
