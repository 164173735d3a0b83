// Stand-in for the host platform's ServerAPI: converts expression Values to server TypedValues.
package com.torneno.expr.server;

import com.torneno.core.expr.portable.Value;

public final class ServerAPI {
  private ServerAPI() {
  }

  public static TypedValue valueToTypedValue(Value value) {
    return new TypedValue(value.getType(), value.getValue());
  }
}
