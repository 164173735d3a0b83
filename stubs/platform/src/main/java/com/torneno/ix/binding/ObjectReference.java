// Stand-in for the host platform's ObjectReference: a reference to a design object of a type.
package com.torneno.ix.binding;

import com.torneno.ix.Type;

public class ObjectReference {
  public Type toType;
  public Object toUuid;

  public ObjectReference(Type toType, Object toUuid) {
    this.toType = toType;
    this.toUuid = toUuid;
  }

  @Override
  public String toString() {
    return String.valueOf(toUuid);
  }
}
