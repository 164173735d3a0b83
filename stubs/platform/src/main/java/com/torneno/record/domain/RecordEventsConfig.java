// Stand-in for the host platform's record events configuration: the record type holding a record type's events.
package com.torneno.record.domain;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "host_record_events_cfg")
public class RecordEventsConfig implements Serializable {
  @Id
  @GeneratedValue
  private Long id;
  private String eventRecordTypeUuid;

  public RecordEventsConfig() {
  }

  public RecordEventsConfig(String eventRecordTypeUuid) {
    this.eventRecordTypeUuid = eventRecordTypeUuid;
  }
}
