/*
 * Hears the long connection's errors on the main thread: a ServerException for an SCError, a
 * PlainException when heartbeats went unanswered.
 */
package com.velbeno.livestream.longconnection;

public interface ErrorListener {
    void onError(Exception exception);
}
