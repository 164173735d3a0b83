/*
 * Unchecked exception for sync failures that carries an ErrorCode and its arguments, optionally
 * with a cause, and passes them unchanged to AppianRuntimeException.
 */
package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

/**
 * Exception that is thrown when running syncs.
 */
public class ProcessSyncException extends AppianRuntimeException {
  public ProcessSyncException(ErrorCode errorCode, Object... errorCodeArgs) {
    super(errorCode, errorCodeArgs);
  }

  public ProcessSyncException(Throwable cause, ErrorCode errorCode, Object... errorCodeArgs) {
    super(cause, errorCode, errorCodeArgs);
  }
}
