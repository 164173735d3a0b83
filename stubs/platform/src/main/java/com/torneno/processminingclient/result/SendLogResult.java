// Stand-in for the host platform's SendLogResult: the id of a log created or replaced synchronously.
package com.torneno.processminingclient.result;

public class SendLogResult {
  private final String logId;

  public SendLogResult(String logId) {
    this.logId = logId;
  }

  public String getLogId() {
    return logId;
  }
}
