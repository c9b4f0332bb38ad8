/*
 * Hears the server's notices on a live room's long connection, on the main thread.
 */
package com.velbeno.livestream.longconnection;

import com.velbeno.livestream.longconnection.exception.ServerInfo;

public interface ServerInfoListener {
    void onServerInfo(ServerInfo serverInfo);
}
