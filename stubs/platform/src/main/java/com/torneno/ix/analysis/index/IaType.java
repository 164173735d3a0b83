// Stand-in for the host platform's design-object index types.
package com.torneno.ix.analysis.index;

public enum IaType {
  RECORD_TYPE, APPLICATION
}
