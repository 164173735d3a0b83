package com.torneno.miningdatasync.error;

/**
 * This exception is raised when the writing the copy of the Cold start store of an application has exceeded its
 * timeout threshold.
 */
public class ColdStartTimeoutExceededException extends Exception {
  /**
   * Checked, so callers writing the cold start copy must handle the timeout explicitly.
   */
  public ColdStartTimeoutExceededException(String message) {
    super(message);
  }

  public ColdStartTimeoutExceededException(String message, Throwable cause) {
    super(message, cause);
  }
}
