// Stand-in for the host platform's generated create-log request: CSV files already uploaded plus their column semantics.
package com.torneno.processminingclient.generated.model;

import java.util.List;

public class ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 {
  private String logName;
  private String eventCSVFile;
  private List<CSVColumnSemantic> eventSemantics;
  private String caseAttributeFile;
  private List<CSVColumnSemantic> caseSemantics;
  private String timeZone;

  public ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 logName(String logName) {
    this.logName = logName;
    return this;
  }

  public ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 eventCSVFile(String eventCSVFile) {
    this.eventCSVFile = eventCSVFile;
    return this;
  }

  public ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 eventSemantics(List<CSVColumnSemantic> eventSemantics) {
    this.eventSemantics = eventSemantics;
    return this;
  }

  public ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 caseAttributeFile(String caseAttributeFile) {
    this.caseAttributeFile = caseAttributeFile;
    return this;
  }

  public ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 caseSemantics(List<CSVColumnSemantic> caseSemantics) {
    this.caseSemantics = caseSemantics;
    return this;
  }

  public ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 timeZone(String timeZone) {
    this.timeZone = timeZone;
    return this;
  }

  public String getLogName() {
    return logName;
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
