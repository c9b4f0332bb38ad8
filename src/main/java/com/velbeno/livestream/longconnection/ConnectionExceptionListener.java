/*
 * Hears the failures of a live room's long connection on the main thread, sorted by where they
 * come from: the server, the channel, or the client's own steps.
 */
package com.velbeno.livestream.longconnection;

import com.velbeno.livestream.longconnection.exception.ChannelException;
import com.velbeno.livestream.longconnection.exception.ClientException;
import com.velbeno.livestream.longconnection.exception.ServerException;

public interface ConnectionExceptionListener {
    void onServerException(ServerException exception);

    void onChannelException(ChannelException exception);

    void onClientException(ClientException exception);
}
