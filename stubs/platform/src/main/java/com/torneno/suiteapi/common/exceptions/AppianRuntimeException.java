// Stand-in for the host platform's unchecked AppianRuntimeException: carries an ErrorCode and its args.
package com.torneno.suiteapi.common.exceptions;

public class AppianRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;
  private final Object[] args;

  public AppianRuntimeException(ErrorCode errorCode, Object... args) {
    this(null, errorCode, args);
  }

  public AppianRuntimeException(Throwable cause, ErrorCode errorCode, Object... args) {
    super(errorCode.exceptionMessage(args), cause);
    this.errorCode = errorCode;
    this.args = args == null ? new Object[0] : args.clone();
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  public Object[] getArgs() {
    return args.clone();
  }
}
