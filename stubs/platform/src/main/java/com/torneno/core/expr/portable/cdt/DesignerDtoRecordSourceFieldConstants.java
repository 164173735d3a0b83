// Stand-in for the host platform's DesignerDtoRecordSourceField CDT constants.
package com.torneno.core.expr.portable.cdt;

import javax.xml.namespace.QName;

public final class DesignerDtoRecordSourceFieldConstants {
  public static final QName QNAME = new QName("urn:torneno:types:cdt", "DesignerDtoRecordSourceField");

  private DesignerDtoRecordSourceFieldConstants() {
  }
}
