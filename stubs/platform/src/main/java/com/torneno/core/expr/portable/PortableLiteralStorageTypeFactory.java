// Stand-in for the host platform's PortableLiteralStorageTypeFactory: resolves a record field reference.
package com.torneno.core.expr.portable;

import com.torneno.core.data.RecordField;

import java.util.List;

public interface PortableLiteralStorageTypeFactory {
  /**
   * Resolves the field reached from the base record type through the relationship uuids (null or empty: none).
   * Unknown uuids give a field whose data is invalid rather than an exception.
   */
  RecordField createRecordField(String recordFieldUuid, String baseRecordUuid, List<String> relationshipPath);
}
