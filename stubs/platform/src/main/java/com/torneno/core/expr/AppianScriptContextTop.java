// Stand-in for the host platform's top-level script context.
package com.torneno.core.expr;

import com.torneno.core.expr.portable.environment.ExpressionEnvironment;

public class AppianScriptContextTop extends AppianScriptContext {
  public AppianScriptContextTop(ExpressionEnvironment expressionEnvironment) {
    super(expressionEnvironment);
  }
}
