/*
 * A long-connection exception with no cause, built by passing null.
 */
package com.velbeno.livestream.longconnection.exception;

public class EmptyException extends LongConnectionException {

  public EmptyException() {
    super(null);
  }
}
