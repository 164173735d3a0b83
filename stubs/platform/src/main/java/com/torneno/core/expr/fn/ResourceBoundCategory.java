// Stand-in for the host platform's ResourceBoundCategory: which resource a function's evaluation is bound by.
package com.torneno.core.expr.fn;

public enum ResourceBoundCategory {
  RDBMS
}
