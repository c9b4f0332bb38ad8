/*
 * A long-connection exception that carries the given throwable as its cause.
 */
package com.velbeno.livestream.longconnection.exception;

public class WrappedException extends LongConnectionException {

  public WrappedException(Throwable cause) {
    super(cause);
  }
}
