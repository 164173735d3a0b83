// Stand-in for the host platform's expression Function: base class of functions the host calls by Id.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {
  private static final long serialVersionUID = 1L;

  private String[] keywords = new String[0];

  protected Function() {
  }

  protected void setKeywords(String[] keywords) {
    this.keywords = keywords == null ? new String[0] : keywords.clone();
  }

  /** Fails (unchecked) when the number of arguments is outside [min, max]. */
  protected void check(Value[] values, int min, int max) {
    int n = values == null ? 0 : values.length;
    if (n < min || n > max) {
      throw new IllegalArgumentException(getClass().getSimpleName() + " expects " + min + ".." + max + " parameters, got " + n);
    }
  }

  public abstract Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException;

  /** Null: not bound by a particular resource. */
  public ResourceBoundCategory getResourceBoundCategory() {
    return null;
  }
}
