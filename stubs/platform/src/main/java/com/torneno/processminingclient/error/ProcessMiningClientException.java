// Stand-in for the host platform's ProcessMiningClientException: a failed Process Mining call with its code.
package com.torneno.processminingclient.error;

public class ProcessMiningClientException extends Exception {
  private final ProcessMiningClientErrorCode errorCode;

  public ProcessMiningClientException(ProcessMiningClientErrorCode errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public ProcessMiningClientErrorCode getErrorCode() {
    return errorCode;
  }
}
