// Stand-in for the host platform's script context: carries the expression environment of an evaluation.
package com.torneno.core.expr;

import com.torneno.core.expr.portable.environment.ExpressionEnvironment;

public class AppianScriptContext {
  private final ExpressionEnvironment expressionEnvironment;

  public AppianScriptContext(ExpressionEnvironment expressionEnvironment) {
    this.expressionEnvironment = expressionEnvironment;
  }

  public ExpressionEnvironment getExpressionEnvironment() {
    return expressionEnvironment;
  }
}
