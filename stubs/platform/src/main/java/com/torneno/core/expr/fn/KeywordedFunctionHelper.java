// Stand-in for the host platform's KeywordedFunctionHelper: maps positional arguments to declared keyword names.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KeywordedFunctionHelper {
  private final String[] names;

  private KeywordedFunctionHelper(String[] names) {
    this.names = names;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** values[i] becomes the argument of the i-th keyword; missing trailing arguments are absent. */
  public KeywordedParamMap toKeywordedMap(Value[] values) {
    Map<String, Value> params = new HashMap<>();
    for (int i = 0; values != null && i < Math.min(values.length, names.length); i++) {
      params.put(names[i], values[i]);
    }
    return new KeywordedParamMap(params);
  }

  public static final class Builder {
    private final List<String> names = new ArrayList<>();

    public Builder optional(String name) {
      names.add(name);
      return this;
    }

    /** Registers the keywords on the function. */
    public KeywordedFunctionHelper build(Function function) {
      String[] array = names.toArray(new String[0]);
      function.setKeywords(array);
      return new KeywordedFunctionHelper(array);
    }
  }

  public static final class KeywordedParamMap {
    private final Map<String, Value> params;

    KeywordedParamMap(Map<String, Value> params) {
      this.params = params;
    }

    /** Absent, null or blank → null. */
    public Long getLong(String name) {
      Value v = params.get(name);
      if (v == null || v.isNull()) {
        return null;
      }
      Object storage = v.getValue();
      if (storage instanceof Number) {
        return ((Number) storage).longValue();
      }
      String text = v.toString().trim();
      return text.isEmpty() ? null : Long.valueOf(text);
    }

    /** Absent or null → "". */
    public String getString(String name) {
      Value v = params.get(name);
      return v == null ? "" : v.toString();
    }
  }
}
