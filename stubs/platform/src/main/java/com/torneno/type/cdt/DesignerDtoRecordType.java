// Stand-in for the host platform's DesignerDtoRecordType CDT: identifies a record type passed to a function.
package com.torneno.type.cdt;

import com.torneno.core.data.Record;
import com.torneno.expr.server.TypedValue;
import com.torneno.suiteapi.type.TypeService;

public class DesignerDtoRecordType {
  private final String uuid;

  /** The value is the record type uuid as text, or a Record with a "uuid" field. */
  public DesignerDtoRecordType(TypedValue typedValue, TypeService typeService) {
    Object storage = typedValue == null ? null : typedValue.getValue();
    this.uuid = storage instanceof Record ? (String) ((Record) storage).get("uuid") : storage == null ? null : storage.toString();
  }

  public String getUuid() {
    return uuid;
  }
}
