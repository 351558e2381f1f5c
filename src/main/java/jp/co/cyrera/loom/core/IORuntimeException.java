/*
 * Wraps a checked IOException in an unchecked exception so it can pass through methods that
 * declare no IOException.
 */
package jp.co.cyrera.loom.core;

import java.io.IOException;

public class IORuntimeException extends RuntimeException {

  private static final long serialVersionUID = 8699597670802891465L;

  public IORuntimeException(IOException e) {
    super(e);
  }
}
