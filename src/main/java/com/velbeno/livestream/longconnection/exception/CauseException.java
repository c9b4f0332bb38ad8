/*
 * A long-connection exception that carries the given throwable as its cause.
 */
package com.velbeno.livestream.longconnection.exception;

public class CauseException extends LongConnectionException {

  public CauseException(Throwable cause) {
    super(cause);
  }
}
