// Stand-in for the host platform's ReadOnlyRecordSourceField: read view of one field of a record type.
package com.torneno.record.sources;

public interface ReadOnlyRecordSourceField {
  String getUuid();
}
