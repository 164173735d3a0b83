// Stand-in for the host platform's legacy multipart log request with case attributes: two CSV bodies and their semantics JSON.
package com.torneno.processminingclient.request;

import org.apache.http.entity.mime.content.ContentBody;

public class SendEventLogWithCaseAttributesRequest {
  private final ContentBody eventsFile;
  private final String eventSemantics;
  private final ContentBody caseFile;
  private final String caseSemantics;
  private final String logName;

  public SendEventLogWithCaseAttributesRequest(
      ContentBody eventsFile, String eventSemantics, ContentBody caseFile, String caseSemantics,
      String logName) {
    this.eventsFile = eventsFile;
    this.eventSemantics = eventSemantics;
    this.caseFile = caseFile;
    this.caseSemantics = caseSemantics;
    this.logName = logName;
  }

  public ContentBody getEventsFile() {
    return eventsFile;
  }

  public String getEventSemantics() {
    return eventSemantics;
  }

  public ContentBody getCaseFile() {
    return caseFile;
  }

  public String getCaseSemantics() {
    return caseSemantics;
  }

  public String getLogName() {
    return logName;
  }
}
