// Stand-in for the host platform's MiningProcessDependencyDto CDT constants.
package com.torneno.core.expr.portable.cdt;

import javax.xml.namespace.QName;

public final class MiningProcessDependencyDtoConstants {
  public static final QName QNAME = new QName("urn:torneno:types:cdt", "MiningProcessDependencyDto");

  private MiningProcessDependencyDtoConstants() {
  }
}
