// Stand-in for the host platform's DesignerDtoRecordSourceField CDT: a record source field as shown to designers.
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceFieldConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class DesignerDtoRecordSourceField {
  private String uuid;
  private String name;
  private QName type;

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(QName type) {
    this.type = type;
  }

  /** Storage: a Record with fields uuid, name, type (QName). */
  public Value toValue() {
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("uuid", uuid);
    fields.put("name", name);
    fields.put("type", type);
    return Type.getType(DesignerDtoRecordSourceFieldConstants.QNAME)
        .valueOf(new Record(DesignerDtoRecordSourceFieldConstants.QNAME, fields));
  }
}
