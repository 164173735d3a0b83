// Stand-in for the host platform's FunctionSupplier: a set of functions by Id that the host registers.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FunctionSupplier {
  private final Map<Id, Function> functions;

  public FunctionSupplier(Map<Id, ? extends Function> functions) {
    this.functions = Collections.unmodifiableMap(new LinkedHashMap<>(functions));
  }

  /** The function with the Id, null if not supplied here. */
  public Function get(Id id) {
    return functions.get(id);
  }

  public Set<Id> getIds() {
    return functions.keySet();
  }
}
