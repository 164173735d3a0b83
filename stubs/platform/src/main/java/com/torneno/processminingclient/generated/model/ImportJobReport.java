// Stand-in for the host platform's generated ImportJobReport: the state of an asynchronous log import.
package com.torneno.processminingclient.generated.model;

import java.util.ArrayList;
import java.util.List;

public class ImportJobReport {
  public enum StatusEnum { RUNNING, COMPLETED, DISCARDED }

  private StatusEnum status;
  private String logId;
  private List<Object> errors = new ArrayList<>();

  public ImportJobReport status(StatusEnum status) {
    this.status = status;
    return this;
  }

  public ImportJobReport logId(String logId) {
    this.logId = logId;
    return this;
  }

  public ImportJobReport errors(List<Object> errors) {
    this.errors = errors;
    return this;
  }

  public StatusEnum getStatus() {
    return status;
  }

  public String getLogId() {
    return logId;
  }

  public List<Object> getErrors() {
    return errors;
  }
}
