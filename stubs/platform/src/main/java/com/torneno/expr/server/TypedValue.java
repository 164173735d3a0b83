// Stand-in for the host platform's server-side TypedValue: a type plus a storage object.
package com.torneno.expr.server;

import com.torneno.core.expr.portable.Type;

public final class TypedValue {
  private final Type type;
  private final Object value;

  public TypedValue(Type type, Object value) {
    this.type = type;
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
