// Stand-in for the host platform's RecordFieldDataSupplier: type/length data of a record field reached from a root.
package com.torneno.record.reference.supplier;

import com.torneno.core.data.RecordFieldData;

import java.util.List;

public interface RecordFieldDataSupplier {
  /** @param queryContext unused by the stand-in (callers pass null); null result when the field does not resolve */
  RecordFieldData getRecordFieldData(String recordFieldUuid, String rootRecordTypeUuid, List<String> relationshipPathOrNull, Object queryContext);
}
