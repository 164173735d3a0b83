// Stand-in for the host platform's RecordField: a resolved record field reference holding its data.
package com.torneno.core.data;

import java.util.Objects;

public class RecordField {
  private final RecordFieldData recordFieldData;

  public RecordField(RecordFieldData recordFieldData) {
    this.recordFieldData = Objects.requireNonNull(recordFieldData);
  }

  public RecordFieldData getRecordFieldData() {
    return recordFieldData;
  }
}
