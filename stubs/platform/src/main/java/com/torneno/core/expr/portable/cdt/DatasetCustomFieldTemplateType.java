// Stand-in for the host platform's dataset custom field template types (ordinal = stored byte).
package com.torneno.core.expr.portable.cdt;

public enum DatasetCustomFieldTemplateType {
  DATE_DIFF,
  DEFAULT_VALUE,
  GROUP_BY_RANGE,
  AGGREGATION,
  FIND_AND_REPLACE
}
