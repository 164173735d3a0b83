// Stand-in for the host platform's AnalystCustomFieldDto CDT constants.
package com.torneno.core.expr.portable.cdt;

import javax.xml.namespace.QName;

public final class AnalystCustomFieldDtoConstants {
  public static final QName QNAME = new QName("urn:torneno:types:cdt", "AnalystCustomFieldDto");

  private AnalystCustomFieldDtoConstants() {
  }
}
