// Stand-in for the host platform's function Domain.
package com.torneno.core.expr;

public enum Domain {
  SYS
}
