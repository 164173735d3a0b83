// Stand-in for the host's expression function registry: finds a function by Id among the FunctionSupplier beans and calls it.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class HostFunctionRegistry {
  private final Supplier<Stream<FunctionSupplier>> suppliers;

  /** Suppliers are read on each lookup (the project's supplier beans may be created after this one). */
  public HostFunctionRegistry(Supplier<Stream<FunctionSupplier>> suppliers) {
    this.suppliers = suppliers;
  }

  /** The function with the Id; IllegalArgumentException if no supplier has it. */
  public Function get(Id id) {
    return suppliers.get().map(s -> s.get(id)).filter(Objects::nonNull).findFirst()
        .orElseThrow(() -> new IllegalArgumentException("Unknown function: " + id));
  }

  /** Evaluates the function with positional arguments in a fresh top-level context. */
  public Value call(Id id, Value... args) throws ScriptException {
    return get(id).eval(new EvalPath(), args, AppianScriptContextBuilder.init().buildTop());
  }
}
