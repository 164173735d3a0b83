// Stand-in for the host platform's RecordTypeFactory: resolves a designer record type DTO to a record type.
package com.torneno.record.domain;

import com.torneno.type.cdt.DesignerDtoRecordType;

public interface RecordTypeFactory {
  RecordType getRecordType(DesignerDtoRecordType recordTypeDto);
}
