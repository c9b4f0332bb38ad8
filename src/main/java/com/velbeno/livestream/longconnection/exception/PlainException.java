/*
 * A long-connection exception with no cause; the heartbeat task raises it.
 */
package com.velbeno.livestream.longconnection.exception;

public class PlainException extends LongConnectionException {

  public PlainException() {
    super(null);
  }
}
