// Stand-in for the host platform's legacy multipart log request: an event CSV body and its semantics JSON.
package com.torneno.processminingclient.request;

import org.apache.http.entity.mime.content.ContentBody;

public class SendEventLogRequest {
  private final ContentBody eventsFile;
  private final String eventSemantics;
  private final String logName;
  private final boolean updatingExisting;

  public SendEventLogRequest(
      ContentBody eventsFile, String eventSemantics, String logName, boolean updatingExisting) {
    this.eventsFile = eventsFile;
    this.eventSemantics = eventSemantics;
    this.logName = logName;
    this.updatingExisting = updatingExisting;
  }

  public ContentBody getEventsFile() {
    return eventsFile;
  }

  public String getEventSemantics() {
    return eventSemantics;
  }

  public String getLogName() {
    return logName;
  }

  public boolean isUpdatingExisting() {
    return updatingExisting;
  }
}
