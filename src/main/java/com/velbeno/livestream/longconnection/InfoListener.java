/*
 * Hears the server's notices (SCInfo) on the main thread.
 */
package com.velbeno.livestream.longconnection;

import com.velbeno.livestream.longconnection.exception.ServerInfoException;

public interface InfoListener {
    void onInfo(ServerInfoException info);
}
