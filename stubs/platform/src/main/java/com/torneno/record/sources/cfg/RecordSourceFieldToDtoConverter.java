// Stand-in for the host platform's RecordSourceFieldToDtoConverter: record field -> designer DTO.
package com.torneno.record.sources.cfg;

import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.type.cdt.value.DesignerDtoRecordSourceField;

public interface RecordSourceFieldToDtoConverter {
  DesignerDtoRecordSourceField convertToValue(ReadOnlyRecordSourceField recordSourceField);
}
