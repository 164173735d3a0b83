// Stand-in for the host platform's MiningProcessDependencyDto CDT: a process depending on a record type, as a Record Value.
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.MiningProcessDependencyDtoConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public class MiningProcessDependencyDto {
  private String name;
  private String description;
  private String uuid;
  private String externalLogId;
  private boolean canAccess;

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setExternalLogId(String externalLogId) {
    this.externalLogId = externalLogId;
  }

  public void setCanAccess(boolean canAccess) {
    this.canAccess = canAccess;
  }

  /** Storage: a Record with fields name, description, uuid, externalLogId, canAccess (Boolean). */
  public Value toValue() {
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("name", name);
    fields.put("description", description);
    fields.put("uuid", uuid);
    fields.put("externalLogId", externalLogId);
    fields.put("canAccess", canAccess);
    return Type.getType(MiningProcessDependencyDtoConstants.QNAME).valueOf(new Record(MiningProcessDependencyDtoConstants.QNAME, fields));
  }
}
