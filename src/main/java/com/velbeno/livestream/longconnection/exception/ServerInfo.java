/*
 * The code of a server notice, as ServerInfoListener receives it.
 */
package com.velbeno.livestream.longconnection.exception;

public class ServerInfo {
    public final int code;

    public ServerInfo(int code) {
        this.code = code;
    }
}
