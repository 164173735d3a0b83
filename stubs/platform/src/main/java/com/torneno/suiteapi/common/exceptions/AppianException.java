// Stand-in for the host platform's checked AppianException: carries an optional ErrorCode and its args.
package com.torneno.suiteapi.common.exceptions;

public class AppianException extends Exception {
  private final ErrorCode errorCode;
  private final Object[] args;

  public AppianException(ErrorCode errorCode) {
    this(errorCode, null, new Object[0]);
  }

  public AppianException(ErrorCode errorCode, Throwable cause) {
    this(errorCode, cause, new Object[0]);
  }

  public AppianException(Throwable cause) {
    super(cause);
    this.errorCode = null;
    this.args = new Object[0];
  }

  public AppianException(String message) {
    super(message);
    this.errorCode = null;
    this.args = new Object[0];
  }

  protected AppianException(ErrorCode errorCode, Throwable cause, Object[] args) {
    super(errorCode.exceptionMessage(args), cause);
    this.errorCode = errorCode;
    this.args = args == null ? new Object[0] : args.clone();
  }

  /** Null when built from a message or a cause only. */
  public ErrorCode getErrorCode() {
    return errorCode;
  }

  public Object[] getArgs() {
    return args.clone();
  }
}
