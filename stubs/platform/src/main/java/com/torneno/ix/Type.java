// Stand-in for the host platform's design-object types.
package com.torneno.ix;

public enum Type {
  RECORD_TYPE, CONTENT
}
