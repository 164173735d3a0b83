// Stand-in for the host platform's RecordTypeFacade: looks record types up by uuid.
package com.torneno.record.service;

import com.torneno.record.domain.RecordType;

public interface RecordTypeFacade {
  /** Throws when no record type has that uuid. */
  RecordType getRecordTypeByUuid(String recordTypeUuid);
}
