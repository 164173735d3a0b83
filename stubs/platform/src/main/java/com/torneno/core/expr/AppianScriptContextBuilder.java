// Stand-in for the host platform's script context builder: builds a top-level context with a fresh environment.
package com.torneno.core.expr;

import com.torneno.core.expr.portable.environment.ExpressionEnvironment;

public final class AppianScriptContextBuilder {
  private AppianScriptContextBuilder() {
  }

  public static AppianScriptContextBuilder init() {
    return new AppianScriptContextBuilder();
  }

  public AppianScriptContextTop buildTop() {
    return new AppianScriptContextTop(new ExpressionEnvironment());
  }
}
