/*
 * Base checked exception for long-connection failures; it only wraps a cause.
 */
package com.velbeno.livestream.longconnection.exception;

public class LongConnectionException extends Exception {
  public LongConnectionException(Throwable throwable) {
    super(throwable);
  }
}
