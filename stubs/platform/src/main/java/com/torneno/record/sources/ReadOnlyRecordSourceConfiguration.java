// Stand-in for the host platform's record source configuration: the fields of a record type.
package com.torneno.record.sources;

import java.util.List;

public interface ReadOnlyRecordSourceConfiguration {
  List<? extends ReadOnlyRecordSourceField> getSourceAndCustomFieldsReadOnly();
}
