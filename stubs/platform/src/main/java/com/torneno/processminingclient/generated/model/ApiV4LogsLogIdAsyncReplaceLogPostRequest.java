// Stand-in for the host platform's generated replace-log request: CSV files already uploaded plus their column semantics.
package com.torneno.processminingclient.generated.model;

import java.util.List;

public class ApiV4LogsLogIdAsyncReplaceLogPostRequest {
  private String eventCSVFile;
  private List<CSVColumnSemantic> eventSemantics;
  private String caseAttributeFile;
  private List<CSVColumnSemantic> caseSemantics;
  private String timeZone;

  public ApiV4LogsLogIdAsyncReplaceLogPostRequest eventCSVFile(String eventCSVFile) {
    this.eventCSVFile = eventCSVFile;
    return this;
  }

  public ApiV4LogsLogIdAsyncReplaceLogPostRequest eventSemantics(List<CSVColumnSemantic> eventSemantics) {
    this.eventSemantics = eventSemantics;
    return this;
  }

  public ApiV4LogsLogIdAsyncReplaceLogPostRequest caseAttributeFile(String caseAttributeFile) {
    this.caseAttributeFile = caseAttributeFile;
    return this;
  }

  public ApiV4LogsLogIdAsyncReplaceLogPostRequest caseSemantics(List<CSVColumnSemantic> caseSemantics) {
    this.caseSemantics = caseSemantics;
    return this;
  }

  public ApiV4LogsLogIdAsyncReplaceLogPostRequest timeZone(String timeZone) {
    this.timeZone = timeZone;
    return this;
  }

  public String getEventCSVFile() {
    return eventCSVFile;
  }

  public List<CSVColumnSemantic> getEventSemantics() {
    return eventSemantics;
  }

  public String getCaseAttributeFile() {
    return caseAttributeFile;
  }

  public List<CSVColumnSemantic> getCaseSemantics() {
    return caseSemantics;
  }

  public String getTimeZone() {
    return timeZone;
  }
}
