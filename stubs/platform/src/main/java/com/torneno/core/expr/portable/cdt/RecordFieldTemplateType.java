// Stand-in for the host platform's record field template types.
package com.torneno.core.expr.portable.cdt;

public enum RecordFieldTemplateType {
  DATE_DIFF,
  DEFAULT_VALUE,
  AGGREGATION,
  NA
}
